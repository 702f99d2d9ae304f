/*
 * Holds session-wide values that the app's screens share through one lazily created instance.
 * Screens write values with setters and later screens read them back with getters. For example,
 * ScheduleListFragment stores the chosen schedule and template ids that DayTimesFragment reads,
 * and AuthorityDialogFragment caches its authority list here. A few getters turn a null field into
 * false, or into an empty list, so callers can use the result directly. reset puts most fields
 * back to starting values, and the static fields are shared no matter which instance method
 * touches them.
 */
package app.noaction;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.util.ArrayList;

import org.json.JSONArray;

/**
* The appstate contains the current attributes of the app.
*
*/

public class AppState {

    /**
     * Created by the first getInstance call; nothing in this class sets it back to null, so reset
     * clears fields in place instead of replacing the object.
     */
    private static AppState instance = null;

    /**
     * Static and returned unchanged by getBaseUrl; no method in this class assigns it.
     */
    private static String baseUrl = "https://service.example/MobileAppService/MobileAppService.svc/";

    private Bitmap image;
    private Boolean contactPhoneEditBlocked;
    private Boolean contactEditBlocked;
    private Boolean linkContactEditAllowed;
    /**
     * Read by ScheduleListFragment when it builds its schedule list request; reset sets it to 0.
     */
    private int siteNum;
    private int count;
    /**
     * Read by DayTimesFragment at the moment it builds its schedule times request, so a later
     * change affects only later requests.
     */
    private int devNum;
    private int deviceCount;
    private int siteGroupNum;
    private String brandingImageUrl;
    private String videofiedSmsUserCode;
    private String xmit;
    private String userLoginName;
    private String datePattern;
    private String videoUrl;
    private String user;
    private String videofiedSimNumber;
    private String videofiedSerialNumber;
    /**
     * Static, as are sureViewEventId, pushAlarms and apiVersion, though they are read and written
     * through instance methods.
     */
    private static String sureViewAccountNumber;
    private static String sureViewEventId;
    private Integer maxHoursLogin;
    /**
     * Integer rather than int, so it stays null until a setter runs; callers that unbox it into an
     * int need it set first.
     */
    private Integer templateId;
    private Integer scheduleId;
    private Integer systemCount;

    private Boolean viewPasscodes;
    private Boolean videofiedAccount;
    private Boolean immixAccountFlag;
    private String appVersion;
    private String immixAccount;
    private String immixSiteNumStr;
    private JSONArray resultSet;

    private Boolean pendingRestoralIgnoreButton;

    private String immixDevNumStr;
    private Boolean videofiedHangupPending;
    private Boolean siteTestFlag;

    private ArrayList videoEvents;
    private ArrayList advancedDevices;
    private ArrayList testCategories;
    /**
     * Raw lists with no element type checked here; authorities holds AuthorityOption objects, and
     * it is the same list object that AuthorityDialogFragment filled and displayed.
     */
    private ArrayList authorities;

    /**
     * Static and untouched by reset, so alarms added before a reset are still there afterwards; it
     * is created on demand by addPushAlarm or getPushAlarms.
     */
    private static ArrayList pushAlarms;

    private Boolean pushNotificationsActiveForSite;
    private Boolean pushNotificationsAllowed;
    private Boolean openHistory;

    private static String apiVersion;

    /**
     * Stays null until setZones is called, and getZones then returns null.
     */
    private ArrayList zones = null;

    private ArrayList pendingRestores = null;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private AppState() {
        // Exists only to defeat instantiation.
    }

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static AppState getInstance() {
        if(instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    /**
     * Reads versionName of this app's own package from PackageManager. When the package is not
     * found it stores "?", which is non-null, so getAppVersion does not retry on every later call.
     */
    private void loadAppVersion(Context pContext) {
        try {
            PackageInfo pInfo = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0);
            String version = pInfo.versionName;
            appVersion = version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersion = "?";
        }
    }

    public void setVideofiedSerialNumber(String pVideofiedSerialNumber) {
        this.videofiedSerialNumber = pVideofiedSerialNumber;
    }

    public int getSiteNum() {
        return siteNum;
    }

    public void setVideofiedSimNumber(String pVideofiedSimNumber) {
        this.videofiedSimNumber = pVideofiedSimNumber;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setVideofiedSmsUserCode(String pVideofiedSmsUserCode) {
        this.videofiedSmsUserCode = pVideofiedSmsUserCode;
    }

    /**
     * The context is used only while no version is cached; after the first successful load, or the
     * "?" fallback, the stored value is returned directly.
     */
    public String getAppVersion(Context pContext) {
        if(appVersion == null) {
            this.loadAppVersion(pContext);
        }
        return appVersion;
    }

    public void setViewPasscodes(Boolean pViewPasscodes) {
        this.viewPasscodes = pViewPasscodes;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setUser(String pUser) {
        this.user = pUser;
    }

    /**
     * A null flag reads as false without being stored, unlike getVideofiedHangupPending and
     * getPushNotificationsAllowed, which write false into the field.
     */
    public Boolean getVideofiedAccount() {
        return this.videofiedAccount == null ? false : this.videofiedAccount;
    }

    public void setZones(ArrayList pZones) {this.zones = pZones; }

    public ArrayList getVideoEvents() {
        return this.videoEvents;
    }

    /**
     * The first read of a null field stores false, so every later read returns a stored value
     * instead of null.
     */
    public Boolean getVideofiedHangupPending() {
        if(this.videofiedHangupPending == null) {
            this.videofiedHangupPending = false;
        }
        return this.videofiedHangupPending;
    }

    public String getVideofiedSerialNumber() {
        return this.videofiedSerialNumber;
    }

    public String getVideofiedSimNumber() {
        return this.videofiedSimNumber;
    }

    public String getVideofiedSmsUserCode() {
        return this.videofiedSmsUserCode;
    }

    /**
     * Returns null until set, so callers that unbox it must check or set it first. The same holds
     * for getContactEditBlocked, getContactPhoneEditBlocked, getPendingRestoralIgnoreButton and
     * getOpenHistory.
     */
    public Boolean getViewPasscodes() {
        return this.viewPasscodes;
    }

    public ArrayList getZones() {
        return this.zones;
    }

    public void setLinkContactEditAllowed(Boolean pLinkContactEditAllowed) {
        this.linkContactEditAllowed = pLinkContactEditAllowed;
    }

    public void setAuthorities(ArrayList pAuthorities) {
        this.authorities = pAuthorities;
    }

    public void setContactEditBlocked(Boolean pContactEditBlocked) {
        this.contactEditBlocked = pContactEditBlocked;
    }

    public void setContactPhoneEditBlocked(Boolean pContactPhoneEditBlocked) {
        this.contactPhoneEditBlocked = pContactPhoneEditBlocked;
    }

    public void setBrandingImageUrl(String pBrandingImageUrl) {
        this.brandingImageUrl = pBrandingImageUrl;
    }

    public void setDatePattern(String pDatePattern) {
        this.datePattern = pDatePattern;
    }

    public void setImage(Bitmap pImage) {
        this.image = pImage;
    }

    public void setDevNum(int pDevNum) {
        this.devNum = pDevNum;
    }

    public void setSystemCount(Integer pSystemCount) {this.systemCount = pSystemCount; }

    /**
     * Writes a static field through an instance method, so the value is the same whichever caller
     * reads it.
     */
    public void setSureViewAccountNumber(String pSureViewAccountNumber) {this.sureViewAccountNumber = pSureViewAccountNumber; }

    public void setImmixAccountFlag(Boolean pImmixAccountFlag) {this.immixAccountFlag = pImmixAccountFlag; }

    public void setImmixDevNumStr(String pImmixDevNumStr) {this.immixDevNumStr = pImmixDevNumStr; }

    public void setSureViewEventId(String pSureViewEventId) {this.sureViewEventId = pSureViewEventId; }

    /**
     * Returns the shared state to its starting values. Strings become empty rather than null,
     * lists and the image become null, and pendingRestoralIgnoreButton becomes true. User ends as an
     * empty string because the second setUser call wins. The date pattern, the contact edit flags,
     * deviceCount, systemCount, scheduleId, the push notification flags, the cached app version
     * and the push alarms are left as they were. Setting authorities to null makes the next
     * authority dialog request the list again.
     */
    public void reset() {
        this.setImage(null);
        this.setCount(0);
        this.setResultSet(null);
        this.setUser(null);
        this.setBrandingImageUrl("");
        this.setSiteGroupNum(0);
        this.setSiteNum(0);
        this.setDevNum(0);
        this.setXmit("");
        this.setUserLoginName("");
        this.setUser("");
        // Stored as 0, not null, so getTemplateId returns 0 after a reset, while getScheduleId
        // keeps whatever it held before.
        this.setTemplateId(0);
        // Likewise 0 rather than null, so unboxing getMaxHoursLogin after a reset does not throw.
        this.setMaxHoursLogin(0);
        this.setViewPasscodes(false);
        this.setVideofiedAccount(false);
        this.setImmixAccountFlag(false);
        this.setImmixAccount("");
        this.setImmixSiteNumStr("");
        this.setImmixDevNumStr("");
        this.setVideofiedSerialNumber("");
        this.setVideofiedSimNumber("");
        this.setVideofiedSmsUserCode("");
        this.setVideofiedHangupPending(false);
        this.setSiteTestFlag(false);
        this.setZones(null);
        this.setAdvancedDevices(null);
        this.setTestCategories(null);
        this.setAuthorities(null);
        this.setImage(null);
        this.setVideoEvents(null);
        this.setPendingRestores(null);
        this.setPendingRestoralIgnoreButton(true);
        this.setOpenHistory(false);
        this.setVideoUrl("");
        this.setSureViewAccountNumber("");
        this.setSureViewEventId("");
        this.setApiVersion("");
    }

    public void setImmixSiteNumStr(String pImmixSiteNumStr) {this.immixSiteNumStr = pImmixSiteNumStr; }

    /**
     * Null means no list has been cached yet, and AuthorityDialogFragment.populate then requests
     * the list from the service instead of copying it.
     */
    public ArrayList getAuthorities() {
        return this.authorities;
    }

    public void setImmixAccount(String pImmixAccount) {this.immixAccount = pImmixAccount; }

    public Boolean getContactEditBlocked() {
        return this.contactEditBlocked;
    }

    public void setXmit(String pXmit) {this.xmit = pXmit; }

    public Boolean getContactPhoneEditBlocked() {
        return this.contactPhoneEditBlocked;
    }

    public void setUserLoginName(String pUserLoginName) {this.userLoginName = pUserLoginName; }

    public String getBrandingImageUrl() {
        return this.brandingImageUrl;
    }

    public void setMaxHoursLogin(Integer pMaxHoursLogin) {this.maxHoursLogin = pMaxHoursLogin; }

    public String getDatePattern() {
        return this.datePattern;
    }

    public void setAdvancedDevices(ArrayList pAdvancedDevices) {this.advancedDevices = pAdvancedDevices; }

    public Bitmap getImage() {
        return this.image;
    }

    public void setTestCategories(ArrayList pTestCategories) {this.testCategories = pTestCategories; }

    public int getDevNum() {
        return this.devNum;
    }

    public void setDeviceCount(int pDeviceCount) {this.deviceCount = pDeviceCount; }

    public String getSureViewAccountNumber() {
        return this.sureViewAccountNumber;
    }

    public void setPendingRestoralIgnoreButton(Boolean pPendingRestoralIgnoreButton) {this.pendingRestoralIgnoreButton = pPendingRestoralIgnoreButton; }

    public Boolean getImmixAccountFlag() {
        // Like getVideofiedAccount, it reads a null flag as false without storing anything.
        return this.immixAccountFlag == null ? false : this.immixAccountFlag;
    }

    public void setPendingRestores(ArrayList pPendingRestores) {this.pendingRestores = pPendingRestores; }

    public String getImmixDevNumStr() {
        return this.immixDevNumStr;
    }

    public void setPushNotificationsActiveForSite(Boolean pPushNotificationsActiveForSite) {this.pushNotificationsActiveForSite = pPushNotificationsActiveForSite; }

    public void setPushNotificationsAllowed(Boolean pPushNotificationsAllowed) {this.pushNotificationsAllowed = pPushNotificationsAllowed; }

    public String getSureViewEventId() {
        return this.sureViewEventId;
    }

    public String getImmixAccount() {
        return this.immixAccount;
    }

    /**
     * Appends to the static list, creating it first when it is null; the same request added twice
     * appears twice, and this class never removes an entry.
     */
    public void addPushAlarm(PhoneRequest pRequest) {
        if(this.pushAlarms == null) {
            this.pushAlarms = new ArrayList();
        }
        this.pushAlarms.add(pRequest);
    }

    public String getXmit() {
        return this.xmit;
    }

    public void setOpenHistory(Boolean pOpenHistory) {this.openHistory = pOpenHistory; }

    public String getUserLoginName() {
        return this.userLoginName;
    }

    public void setScheduleId(Integer pScheduleId) {this.scheduleId = pScheduleId; }

    public void setTemplateId(Integer pId) {this.templateId = pId; }

    public Integer getMaxHoursLogin() {
        return this.maxHoursLogin;
    }

    public ArrayList getAdvancedDevices() {
        return this.advancedDevices;
    }

    public void setCount(int pCount) {this.count = pCount; }

    public ArrayList getTestCategories() {
        return this.testCategories;
    }

    public void setResultSet(JSONArray pResultSet) {this.resultSet = pResultSet; }

    public int getDeviceCount() {
        return this.deviceCount;
    }

    public void setSiteGroupNum(int pSiteGroupNum) {this.siteGroupNum = pSiteGroupNum; }

    public Boolean getPendingRestoralIgnoreButton() {
        return this.pendingRestoralIgnoreButton;
    }

    public void setSiteNum(int pSiteNum) {this.siteNum = pSiteNum; }

    public ArrayList getPendingRestores() {
        return this.pendingRestores;
    }

    public void setSiteTestFlag(Boolean pSiteTestFlag) {this.siteTestFlag = pSiteTestFlag; }

    public Boolean getPushNotificationsAllowed() {
        if(this.pushNotificationsAllowed == null) {this.pushNotificationsAllowed = false; }
        return this.pushNotificationsAllowed;
    }

    public void setApiVersion(String pVersion) { this.apiVersion = pVersion; }

    /**
     * Never returns null. It returns the stored list itself, so changes a caller makes to it are
     * seen by addPushAlarm and by every later caller.
     */
    public ArrayList getPushAlarms() {
        if(this.pushAlarms == null) {
            this.pushAlarms = new ArrayList();
        }
        return this.pushAlarms;
    }

    public void setVideoUrl(String pVideoUrl) {this.videoUrl = pVideoUrl; }

    public Boolean getOpenHistory() {
        return this.openHistory;
    }

    public void setVideofiedAccount(Boolean pVideofiedAccount) {this.videofiedAccount = pVideofiedAccount; }

    /**
     * DayTimesFragment.onCreate unboxes this value and getTemplateId into int fields, which throws
     * NullPointerException if either is still null; ScheduleListFragment sets both before opening
     * the detail screen.
     */
    public Integer getScheduleId() {
        return this.scheduleId;
    }

    public void setVideoEvents(ArrayList pVideoEvents) {this.videoEvents = pVideoEvents; }

    public Integer getTemplateId() {
        return this.templateId;
    }

    public void setVideofiedHangupPending(Boolean pVideofiedHangupPending) {this.videofiedHangupPending = pVideofiedHangupPending; }
}

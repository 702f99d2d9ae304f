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
     * Single shared instance, created by the first getInstance call and never replaced afterwards.
     */
    private static AppState instance = null;

    /**
     * Fixed service root. There is no setter, so getBaseUrl always returns this value.
     */
    private static String baseUrl = "https://service.example/MobileAppService/MobileAppService.svc/";

    private Bitmap image;
    private Boolean sessionValid;
    private Boolean authRequired;
    private Boolean hasSession;
    private int deviceNum;
    private int count;
    private int status;
    private int rowCount;
    private int position;
    private String name;
    private String summary;
    private String description;
    private String type;
    private String title;
    private String message;
    private String user;
    private String hint;
    private String label;
    /**
     * Static, as are accountName, listeners and apiVersion, though they are read and written
     * through instance methods.
     */
    private static String token;
    private static String accountName;
    private Integer pageCount;
    private Integer templateId;
    private Integer scheduleId;
    private Integer retryCount;

    private Boolean access;
    private Boolean pending;
    private Boolean loading;
    private String appVersion;
    private String authorityCode;
    private String authorityDesc;
    private JSONArray resultSet;

    private Boolean success;

    private String subtitle;
    private Boolean selected;
    private Boolean enabled;

    private ArrayList items;
    private ArrayList schedules;
    private ArrayList blocks;
    private ArrayList authorities;

    private static ArrayList listeners;

    private Boolean visible;
    private Boolean active;
    private Boolean ready;

    private static String apiVersion;

    private ArrayList options = null;

    private ArrayList details = null;

    private AppState() {
        // Exists only to defeat instantiation.
    }

    public static AppState getInstance() {
        if(instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    /**
     * Reads the versionName of this app's own package. If the lookup fails, the version becomes
     * "?", which is non-null, so getAppVersion does not try again.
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

    public void setLabel(String pLabel) {
        this.label = pLabel;
    }

    public int getDeviceNum() {
        return deviceNum;
    }

    public void setHint(String pHint) {
        this.hint = pHint;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setSummary(String pSummary) {
        this.summary = pSummary;
    }

    /**
     * Cached after the first call; the context is used only while the version is still null.
     */
    public String getAppVersion(Context pContext) {
        if(appVersion == null) {
            this.loadAppVersion(pContext);
        }
        return appVersion;
    }

    public void setAccess(Boolean pAccess) {
        this.access = pAccess;
    }

    public String getMessage() {
        return message;
    }

    public void setUser(String pUser) {
        this.user = pUser;
    }

    /**
     * A null flag reads as false without being stored, unlike getSelected and getActive, which
     * write false into the field.
     */
    public Boolean getPending() {
        return this.pending == null ? false : this.pending;
    }

    public void setOptions(ArrayList pOpts) {this.options = pOpts; }

    public ArrayList getItems() {
        return this.items;
    }

    /**
     * Stores false on the first read so later reads see a non-null value.
     */
    public Boolean getSelected() {
        if(this.selected == null) {
            this.selected = false;
        }
        return this.selected;
    }

    public String getLabel() {
        return this.label;
    }

    public String getHint() {
        return this.hint;
    }

    public String getSummary() {
        return this.summary;
    }

    /**
     * Returns null until set, so callers that unbox it must check or set it first. The same holds
     * for getAuthRequired, getSessionValid, getSuccess and getReady.
     */
    public Boolean getAccess() {
        return this.access;
    }

    public ArrayList getOptions() {
        return this.options;
    }

    public void setHasSession(Boolean pHasSession) {
        this.hasSession = pHasSession;
    }

    public void setAuthorities(ArrayList pAuthorities) {
        this.authorities = pAuthorities;
    }

    public void setAuthRequired(Boolean pAuthRequired) {
        this.authRequired = pAuthRequired;
    }

    public void setSessionValid(Boolean pSessionValid) {
        this.sessionValid = pSessionValid;
    }

    public void setName(String pName) {
        this.name = pName;
    }

    public void setTitle(String pTitle) {
        this.title = pTitle;
    }

    public void setImage(Bitmap pImage) {
        this.image = pImage;
    }

    public void setStatus(int pStatus) {
        this.status = pStatus;
    }

    public void setRetryCount(Integer pRetryCount) {this.retryCount = pRetryCount; }

    public void setToken(String pToken) {this.token = pToken; }

    public void setLoading(Boolean pLoading) {this.loading = pLoading; }

    public void setSubtitle(String pSubtitle) {this.subtitle = pSubtitle; }

    public void setAccountName(String pAccountName) {this.accountName = pAccountName; }

    /**
     * Returns the shared state to its starting values. Strings become empty rather than null,
     * lists and the image become null, and success becomes true. User ends as an empty string
     * because the second setUser call wins. Title, the session and auth flags, rowCount,
     * retryCount, scheduleId, visible, active, the cached app version and the listeners are left
     * as they were. Setting authorities to null makes the next authority dialog request the list
     * again.
     */
    public void reset() {
        this.setImage(null);
        this.setCount(0);
        this.setResultSet(null);
        this.setUser(null);
        this.setName("");
        this.setPosition(0);
        this.setDeviceNum(0);
        this.setStatus(0);
        this.setDescription("");
        this.setType("");
        this.setUser("");
        this.setTemplateId(0);
        this.setPageCount(0);
        this.setAccess(false);
        this.setPending(false);
        this.setLoading(false);
        this.setAuthorityCode("");
        this.setAuthorityDesc("");
        this.setSubtitle("");
        this.setLabel("");
        this.setHint("");
        this.setSummary("");
        this.setSelected(false);
        this.setEnabled(false);
        this.setOptions(null);
        this.setSchedules(null);
        this.setBlocks(null);
        this.setAuthorities(null);
        this.setImage(null);
        this.setItems(null);
        this.setDetails(null);
        this.setSuccess(true);
        this.setReady(false);
        this.setMessage("");
        this.setToken("");
        this.setAccountName("");
        this.setApiVersion("");
    }

    public void setAuthorityDesc(String pDesc) {this.authorityDesc = pDesc; }

    public ArrayList getAuthorities() {
        return this.authorities;
    }

    public void setAuthorityCode(String pCode) {this.authorityCode = pCode; }

    public Boolean getAuthRequired() {
        return this.authRequired;
    }

    public void setDescription(String pDescription) {this.description = pDescription; }

    public Boolean getSessionValid() {
        return this.sessionValid;
    }

    public void setType(String pType) {this.type = pType; }

    public String getName() {
        return this.name;
    }

    public void setPageCount(Integer pCount) {this.pageCount = pCount; }

    public String getTitle() {
        return this.title;
    }

    public void setSchedules(ArrayList pList) {this.schedules = pList; }

    public Bitmap getImage() {
        return this.image;
    }

    public void setBlocks(ArrayList pBlocks) {this.blocks = pBlocks; }

    public int getStatus() {
        return this.status;
    }

    public void setRowCount(int pCount) {this.rowCount = pCount; }

    public String getToken() {
        return this.token;
    }

    public void setSuccess(Boolean pSuccess) {this.success = pSuccess; }

    public Boolean getLoading() {
        return this.loading == null ? false : this.loading;
    }

    public void setDetails(ArrayList pDetails) {this.details = pDetails; }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setVisible(Boolean pFlag) {this.visible = pFlag; }

    public void setActive(Boolean pFlag) {this.active = pFlag; }

    public String getAccountName() {
        return this.accountName;
    }

    public String getAuthorityCode() {
        return this.authorityCode;
    }

    /**
     * Adds to the static list shared by all callers, creating it on first use. Nothing here checks
     * for duplicates or removes entries.
     */
    public void addListener(PhoneRequest pRequest) {
        if(this.listeners == null) {
            this.listeners = new ArrayList();
        }
        this.listeners.add(pRequest);
    }

    public String getDescription() {
        return this.description;
    }

    public void setReady(Boolean pReady) {this.ready = pReady; }

    public String getType() {
        return this.type;
    }

    public void setScheduleId(Integer pScheduleId) {this.scheduleId = pScheduleId; }

    public void setTemplateId(Integer pId) {this.templateId = pId; }

    public Integer getPageCount() {
        return this.pageCount;
    }

    public ArrayList getSchedules() {
        return this.schedules;
    }

    public void setCount(int pCount) {this.count = pCount; }

    public ArrayList getBlocks() {
        return this.blocks;
    }

    public void setResultSet(JSONArray pResultSet) {this.resultSet = pResultSet; }

    public int getRowCount() {
        return this.rowCount;
    }

    public void setPosition(int pPosition) {this.position = pPosition; }

    public Boolean getSuccess() {
        return this.success;
    }

    public void setDeviceNum(int pDeviceNum) {this.deviceNum = pDeviceNum; }

    public ArrayList getDetails() {
        return this.details;
    }

    public void setEnabled(Boolean pFlag) {this.enabled = pFlag; }

    public Boolean getActive() {
        if(this.active == null) {this.active = false; }
        return this.active;
    }

    public void setApiVersion(String pVersion) { this.apiVersion = pVersion; }

    /**
     * Never returns null: an empty list is created if none exists yet.
     */
    public ArrayList getListeners() {
        if(this.listeners == null) {
            this.listeners = new ArrayList();
        }
        return this.listeners;
    }

    public void setMessage(String pMessage) {this.message = pMessage; }

    public Boolean getReady() {
        return this.ready;
    }

    public void setPending(Boolean pPending) {this.pending = pPending; }

    public Integer getScheduleId() {
        return this.scheduleId;
    }

    public void setItems(ArrayList pItems) {this.items = pItems; }

    /**
     * Null until a schedule is picked or reset runs, which sets 0. DayTimesFragment unboxes this
     * and getScheduleId into int.
     */
    public Integer getTemplateId() {
        return this.templateId;
    }

    public void setSelected(Boolean pSelected) {this.selected = pSelected; }
}

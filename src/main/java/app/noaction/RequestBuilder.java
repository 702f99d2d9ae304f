package app.noaction;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Turns each service call into a request whose JSON body lists keys in the order of params, each
 * paired with the value at the same index in args.
 */
public class RequestBuilder {
    private String sessionNumber;
    private String sessionPassword;
    /**
     * Every URL is this base plus the stage name, so it must end with "/".
     */
    private String baseUrl = "https://monitoring-service.example/MobileAppService/MobileAppService.svc/";
    /**
     * AppNum is a string, so it is written to JSON quoted, never as a number.
     */
    private String appNum = "3";

    /**
     * One shared instance, so session values set once apply to every request built afterwards.
     */
    private static RequestBuilder instance;

    private RequestBuilder() {
    }

    /**
     * Pairs params[i] with args[i]. A shorter args array throws ArrayIndexOutOfBoundsException, a
     * longer one is cut off, and a null arg is written as JSON null. JSON errors are only printed,
     * so a null key drops its pair and building goes on with the next one.
     */
    private String toJson(String[] params, Object[] args) {
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int i = 0;

        for (String param : params) {
            Object arg = args[i++];

            try {
                jsonStringer.key(param).value(arg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            jsonStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonStringer.toString();
    }

    /**
     * Created on the first call; later calls return the same object and keep its session values.
     */
    public static RequestBuilder getInstance() {
        if (instance == null) {
            instance = new RequestBuilder();
        }

        return instance;
    }

    /**
     * Stores the stage as method, the JSON body in siteNum and the endpoint URL in date. For
     * "PhoneList_Stages" the URL is the base URL followed by "PhoneList_Stages?".
     */
    private ServiceRequest2 buildRequest(String stage, String[] params, Object[] args) {
        ServiceRequest2 serviceRequest = new ServiceRequest2();
        String json = toJson(params, args);
        serviceRequest.method = stage;
        serviceRequest.params = params;
        serviceRequest.args = args;
        serviceRequest.json = json;
        // The trailing "?" carries no query parameters; every value travels in the JSON body.
        serviceRequest.url = getBaseUrl() + stage + "?";
        return serviceRequest;
    }

    public ServiceRequest2 phoneListStages(String keyNum, String keyType) {
        String stage = "PhoneList_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "KeyNum", "KeyType"};
        // Session values are read when the request is built. A request built before they are set
        // carries null for both, written as JSON null.
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), keyNum, keyType};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 phoneUpdateStages(String keyNum, String keyType, String seqNum, String phoneOld, String phoneNew, String extensionOld, String extensionNew, String phoneTypeOld, String phoneTypeNew, String commentOld, String commentNew, String clearBadPhoneFlagYN) {
        String stage = "PhoneUpdate_Stages";
        // Old and new values go in pairs. There are 15 keys and 15 args, and each arg must stay at
        // its key's index, or the server receives values under the wrong names.
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "KeyNum", "KeyType", "SeqNum", "PhoneOld", "PhoneNew", "ExtensionOld", "ExtensionNew", "PhoneTypeOld", "PhoneTypeNew", "CommentOld", "CommentNew", "ClearBadPhoneFlagYN"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), keyNum, keyType, seqNum, phoneOld, phoneNew, extensionOld, extensionNew, phoneTypeOld, phoneTypeNew, commentOld, commentNew, clearBadPhoneFlagYN};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 pointStatusClearStages(String devNum, String point) {
        String stage = "PointStatusClear_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "DevNum", "Point"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), devNum, point};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 scheduleDetailStages(String devNum, String schedNum, String tempNum) {
        String stage = "ScheduleDetail_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "DevNum", "SchedNum", "TempNum"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), devNum, schedNum, tempNum};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 scheduleHolidayListStages(String devNum, String schedNum) {
        String stage = "ScheduleHolidayList_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "DevNum", "SchedNum"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), devNum, schedNum};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 scheduleListStages(String devNum, String siteNum) {
        String stage = "ScheduleList_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "DevNum", "SiteNum"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), devNum, siteNum};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 scheduleTimesStages(String devNum, String schedNum, String tempNum) {
        String stage = "ScheduleTimes_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "DevNum", "SchedNum", "TempNum"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), devNum, schedNum, tempNum};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 siteCodeWordListStages(String siteNum) {
        String stage = "SiteCodeWordList_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "SiteNum"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), siteNum};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 siteDetailStages(String siteNum) {
        String stage = "SiteDetail_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "SiteNum"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), siteNum};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 siteDuressCodeListStages(String siteNum) {
        String stage = "SiteDuressCodeList_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "SiteNum"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), siteNum};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 testCategoryPickListStages(String siteNum, String testCategory) {
        String stage = "TestCategoryPickList_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "SiteNum", "TestCategory"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), siteNum, testCategory};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getAppNum() {
        return appNum;
    }

    public String getSessionNumber() {
        return sessionNumber;
    }

    public String getSessionPassword() {
        return sessionPassword;
    }

    /**
     * Read by every later session request; a null here is sent as JSON null.
     */
    public void setSessionNumber(String sessionNumber) {
        this.sessionNumber = sessionNumber;
    }

    /**
     * Read by every later session request; a null here is sent as JSON null.
     */
    public void setSessionPassword(String sessionPassword) {
        this.sessionPassword = sessionPassword;
    }

    public ServiceRequest2 authorityListForSiteStages() {
        // The stage name becomes part of the URL, so this longer suffix must match the server path
        // exactly.
        String stage = "AuthorityListForSite_StagesCustomerApp3";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum()};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 contactDataStages(String keyNum, String keyType, String includeExpiredYN) {
        // The stage name becomes part of the URL, so the Combo suffix must match the server path
        // exactly.
        String stage = "ContactData_StagesCombo";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "KeyNum", "KeyType", "IncludeExpiredYN"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), keyNum, keyType, includeExpiredYN};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 contactDetailStages(String keyNum, String keyType, String contactNum) {
        String stage = "ContactDetail_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "KeyNum", "KeyType", "ContactNum"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), keyNum, keyType, contactNum};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 contactImmediateExpireStages(String keyNum, String keyType, String contactNum) {
        String stage = "ContactImmediateExpire_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "KeyNum", "KeyType", "ContactNum"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), keyNum, keyType, contactNum};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 contactInsertStages(String keyNum, String keyType, String seqNum, String firstName, String lastName, String passcode, String authority, String ecvFlagYN, String keysFlagYN) {
        String stage = "ContactInsert_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "KeyNum", "KeyType", "SeqNum", "FirstName", "LastName", "Passcode", "Authority", "EcvFlagYN", "KeysFlagYN"};
        // The YN flags and Passcode are plain strings, written as given with no checks.
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), keyNum, keyType, seqNum, firstName, lastName, passcode, authority, ecvFlagYN, keysFlagYN};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 contactUpdateStages(String keyNum, String keyType, String contactNum, String seqNumOld, String seqNumNew, String firstNameOld, String firstNameNew, String lastNameOld, String lastNameNew, String passcodeOld, String passcodeNew, String authorityOld, String authorityNew, String ecvFlagYNOld, String ecvFlagYNNew, String keysFlagYNOld, String keysFlagYNNew, String expireDateOld, String expireDateNew, String expireTimeOld, String expireTimeNew) {
        String stage = "ContactUpdate_Stages";
        // 24 keys and 24 args: three session fields, three identifiers, then nine Old/New pairs.
        // Moving one entry without its partner shifts every later value onto the wrong key.
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "KeyNum", "KeyType", "ContactNum", "SeqNumOld", "SeqNumNew", "FirstNameOld", "FirstNameNew", "LastNameOld", "LastNameNew", "PasscodeOld", "PasscodeNew", "AuthorityOld", "AuthorityNew", "EcvFlagYNOld", "EcvFlagYNNew", "KeysFlagYNOld", "KeysFlagYNNew", "ExpireDateOld", "ExpireDateNew", "ExpireTimeOld", "ExpireTimeNew"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), keyNum, keyType, contactNum, seqNumOld, seqNumNew, firstNameOld, firstNameNew, lastNameOld, lastNameNew, passcodeOld, passcodeNew, authorityOld, authorityNew, ecvFlagYNOld, ecvFlagYNNew, keysFlagYNOld, keysFlagYNNew, expireDateOld, expireDateNew, expireTimeOld, expireTimeNew};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 deviceClearTestStages(String siteNum, String devNum, String testNum, String comment) {
        String stage = "DeviceClearTest_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "SiteNum", "DevNum", "TestNum", "Comment"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), siteNum, devNum, testNum, comment};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 deviceConfigDetailStages(String devNum, String signalRuleNum) {
        String stage = "DeviceConfigDetail_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "DevNum", "SignalRuleNum"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), devNum, signalRuleNum};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 deviceConfigListStages(String devNum, String siteNum) {
        String stage = "DeviceConfigList_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "DevNum", "SiteNum"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), devNum, siteNum};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 deviceDetailStages(String siteNum, String devNum) {
        String stage = "DeviceDetail_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "SiteNum", "DevNum"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), siteNum, devNum};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 deviceListStages(String siteNum) {
        String stage = "DeviceList_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "SiteNum"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), siteNum};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 deviceOnTestUISetup(String siteNum, String devNum) {
        // This stage has no _Stages suffix, and the URL is built from the name as written.
        String stage = "DeviceOnTestUISetup";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "SiteNum", "DevNum"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), siteNum, devNum};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 deviceOnTestAdvStages(String siteNum, String devNum, String category, String testType, String beginDate, String beginTime,
                                                 String endDate, String endTime, String siteTestFlagYN, String comment, String xmitTestType, String autoNotifyOption, String autoNotifyRecipient, String advList1AreaNumCSV, String advList1EventCodeCSV, String advList1PointCSV, String advList1ServTypeCSV, String advList1SignalCodeCSV) {
        String stage = "DeviceOnTest_ADV_Stages";
        // The last five keys carry an underscore that the Java parameter names drop. Each CSV
        // value is sent as one string, not as a JSON array. 21 keys match 21 args.
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "SiteNum", "DevNum", "Category", "TestType", "BeginDate", "BeginTime", "EndDate", "EndTime", "SiteTestFlagYN", "Comment", "XmitTestType", "AutoNotifyOption", "AutoNotifyRecipient", "AdvList1_AreaNumCSV", "AdvList1_EventCodeCSV", "AdvList1_PointCSV", "AdvList1_ServTypeCSV", "AdvList1_SignalCodeCSV"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), siteNum, devNum, category, testType, beginDate, beginTime, endDate, endTime, siteTestFlagYN, comment, xmitTestType, autoNotifyOption, autoNotifyRecipient, advList1AreaNumCSV, advList1EventCodeCSV, advList1PointCSV, advList1ServTypeCSV, advList1SignalCodeCSV};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 deviceTestsListStages(String siteNum, String devNum) {
        String stage = "DeviceTestsList_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "SiteNum", "DevNum"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), siteNum, devNum};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 emailListStages(String keyNum, String keyType) {
        String stage = "EmailList_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "KeyNum", "KeyType"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), keyNum, keyType};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 historyStages(String function, String siteNum, String inputDate, String includeOprActionsYN, String selectedXmit, String maxLinesHistory, String dateFormatString) {
        String stage = "History_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "Function", "SiteNum", "InputDate", "IncludeOprActionsYN", "SelectedXmit", "MaxLinesHistory", "DateFormatString"};
        // Every value, including MaxLinesHistory, is sent as a string and passed through
        // unchanged.
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), function, siteNum, inputDate, includeOprActionsYN, selectedXmit, maxLinesHistory, dateFormatString};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 immixGroupGetByXmit(String xmit) {
        String stage = "ImmixGroupGetByXmit";
        // Only xmit is sent, with a lower-case key and no session or AppNum fields.
        String[] params = new String[]{"xmit"};
        Object[] args = new Object[]{xmit};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 immixGroupArmByXmit(String xmit) {
        String stage = "ImmixGroupArmByXmit";
        // Same single lower-case xmit key as the other xmit calls, with no session fields.
        String[] params = new String[]{"xmit"};
        Object[] args = new Object[]{xmit};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 immixGroupDisarmByXmit(String xmit) {
        String stage = "ImmixGroupDisarmByXmit";
        // Same single lower-case xmit key as the other xmit calls, with no session fields.
        String[] params = new String[]{"xmit"};
        Object[] args = new Object[]{xmit};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 loginStagesApp3(String user, String password, String deviceType, String OSVersion, String OSType, String appName, String appVersion) {
        String stage = "Login_Stages_App3";
        // Login sends user and password in place of the session fields. Nothing here stores a
        // session; setSessionNumber and setSessionPassword must be called before session requests
        // carry values.
        String[] params = new String[]{"User", "Password", "AppNum", "DeviceType", "OSVersion", "OSType", "AppName", "AppVersion"};
        Object[] args = new Object[]{user, password, getAppNum(), deviceType, OSVersion, OSType, appName, appVersion};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 logoutStages() {
        String stage = "Logout_Stages";
        // These keys begin with a lower-case letter, unlike the other session requests, and are
        // sent exactly as written.
        String[] params = new String[]{"sessionNumber", "sessionPassword", "appNum"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum()};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 manualEventEntryStages(String devNum, String eventCode, String comment) {
        String stage = "ManualEventEntry_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "DevNum", "EventCode", "Comment"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), devNum, eventCode, comment};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 pendingRestoreListStages(String devNum) {
        String stage = "PendingRestoreList_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "DevNum"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), devNum};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 phoneDeleteStages(String keyNum, String keyType, String seqNum) {
        String stage = "PhoneDelete_Stages";
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "KeyNum", "KeyType", "SeqNum"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), keyNum, keyType, seqNum};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }

    public ServiceRequest2 phoneInsertStages(String keyNum, String keyType, String phone, String extension, String phoneType, String comment, String seqNum, String autoNotifyFlagYN, String dataChangeNotifyFlagYN, String sitePhoneFlagYN) {
        String stage = "PhoneInsert_Stages";
        // 13 keys match 13 args, and Phone comes before SeqNum here, unlike in the update request.
        String[] params = new String[]{"SessionNumber", "SessionPassword", "AppNum", "KeyNum", "KeyType", "Phone", "Extension", "PhoneType", "Comment", "SeqNum", "AutoNotifyFlagYN", "DataChangeNotifyFlagYN", "SitePhoneFlagYN"};
        Object[] args = new Object[]{getSessionNumber(), getSessionPassword(), getAppNum(), keyNum, keyType, phone, extension, phoneType, comment, seqNum, autoNotifyFlagYN, dataChangeNotifyFlagYN, sitePhoneFlagYN};
        ServiceRequest2 serviceRequest = buildRequest(stage, params, args);
        return serviceRequest;
    }
}

package app.noaction;

/**
 * Plain mutable holder for one alarm's settings. Setters store values as given with no checks, and
 * nothing is set on construction. Until a setter runs, every object field reads back as null and
 * fullClearFlag reads back as false.
 */
public class AlarmSettings
{
    private String serverBase;
    private String accountId;
    private String alarmCode;
    private String userToken;
    private String deviceName;

    private String taskId;
    /**
     * Primitive, unlike the other flags and numbers here, so it can never be null and starts as
     * false.
     */
    private boolean fullClearFlag;
    private String comment;
    /**
     * Boxed Integer, so null stands for "not set"; the same holds for alarmArea and eventPriority.
     */
    private Integer delayTime;

    /**
     * Point and zone are separate fields; callers decide which one they pass on.
     */
    private String point;
    private String zone;
    private Integer alarmArea;
    private String actionPlan;
    private String cameraName;
    private String zoneName;
    private Integer eventPriority;
    private String videoFileName;
    /**
     * Begin and end are kept as raw strings; no date format or ordering between them is enforced.
     */
    private String noActionBegin;
    private String noActionEnd;
    private String videoPath;
    private String siteName;
    private String videoReference;
    private String scheduledDate;

    private String userPhone;
    private String rawData;
    private String eventOpAction;
    private String signalCode;

    private String areaDesc;
    private String breakStyle;
    private String taskNum;

    /**
     * Kept as the caller's string; no date parsing happens in this class.
     */
    private String histDate;
    private String recordingId;
    private String systemId;
    private String signalInfo;
    private String alarmNum;

    private String signalStatus;
    private String sessionUrl;


    private String testAuthorization;
    private String testDetails;
    private String testEffDate;
    private String testExpDate;

    public void setCameraName(String cameraName)
    {
        this.cameraName = cameraName;
    }

    public void setZone(String zone)
    {
        this.zone = zone;
    }

    public void setSystemId(String systemId)
    {
        this.systemId = systemId;
    }

    public void setSignalInfo(String signalInfo)
    {
        this.signalInfo = signalInfo;
    }

    public void setHistDate(String histDate)
    {
        this.histDate = histDate;
    }

    public void setAlarmNum(String alarmNum)
    {
        this.alarmNum = alarmNum;
    }

    public void setPoint(String point)
    {
        this.point = point;
    }

    public void setRecordingId(String recordingId)
    {
        this.recordingId = recordingId;
    }

    public void setAlarmArea(Integer alarmArea)
    {
        this.alarmArea = alarmArea;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public void setSignalCode(String signalCode)
    {
        this.signalCode = signalCode;
    }

    public void setSignalStatus(String signalStatus)
    {
        this.signalStatus = signalStatus;
    }

    public void setBreakStyle(String breakStyle)
    {
        this.breakStyle = breakStyle;
    }

    public void setTaskNum(String taskNum)
    {
        this.taskNum = taskNum;
    }

    public void setVideoReference(String videoReference)
    {
        this.videoReference = videoReference;
    }

    public void setEventOpAction(String eventOpAction)
    {
        this.eventOpAction = eventOpAction;
    }

    /**
     * The Boolean argument is unboxed into the primitive field, so passing null throws
     * NullPointerException here.
     */
    public void setFullClearFlag(Boolean fullClearFlag)
    {
        this.fullClearFlag = fullClearFlag;
    }


    public void setUserPhone(String userPhone)
    {
        this.userPhone = userPhone;
    }

    public void setVideoFileName(String videoFileName)
    {
        this.videoFileName = videoFileName;
    }

    public void setRawData(String rawData)
    {
        this.rawData = rawData;
    }


    public String getServerBase()
    {
        return serverBase;
    }

    public String getAccountId()
    {
        return accountId;
    }

    public String getUserToken()
    {
        return userToken;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public String getAlarmCode()
    {
        return alarmCode;
    }

    public String getCameraName()
    {
        return cameraName;
    }

    public String getTestAuthorization()
    {
        return testAuthorization;
    }

    public void setTestAuthorization(String testAuthorization)
    {
        this.testAuthorization = testAuthorization;
    }

    public String getZone()
    {
        return zone;
    }

    public void setTestDetails(String testDetails)
    {
        this.testDetails = testDetails;
    }

    public String getTaskId()
    {
        return taskId;
    }

    public String getSystemId(){ return systemId;}

    public void setTestEffDate(String testEffDate)
    {
        this.testEffDate = testEffDate;
    }

    public String getSignalInfo() { return signalInfo;}

    public void setTestExpDate(String testExpDate)
    {
        this.testExpDate = testExpDate;
    }

    public String getHistDate() { return histDate;}

    public void setDelayTime(Integer delayTime)
    {
        this.delayTime = delayTime;
    }

    public String getAlarmNum() { return alarmNum;}

    public void setZoneName(String zoneName)
    {
        this.zoneName = zoneName;
    }

    public String getPoint() { return point;}

    public void setScheduledDate(String scheduledDate)
    {
        this.scheduledDate = scheduledDate;
    }

    public String getRecordingId() { return recordingId;}

    public void setActionPlan(String actionPlan)
    {
        this.actionPlan = actionPlan;
    }

    public String getComment() { return comment;}

    public void setSessionUrl(String sessionUrl)
    {
        this.sessionUrl=sessionUrl;
    }

    public String getSignalCode()
    {
        return signalCode;
    }

    public void setAreaDesc(String areaDesc)
    {
        this.areaDesc = areaDesc;
    }

    public String getSignalStatus()
    {
        return signalStatus;
    }

    public void setVideoPath(String videoPath)
    {
        this.videoPath = videoPath;
    }

    public String getEventOpAction()
    {
        return eventOpAction;
    }

    public void setEventPriority(Integer eventPriority)
    {
        this.eventPriority = eventPriority;
    }

    /**
     * Boxes the primitive field, so this never returns null, even if the setter was never called.
     */
    public Boolean getFullClearFlag()
    {
        return fullClearFlag;
    }

    public void setNoActionBegin(String noActionBegin)
    {
        this.noActionBegin = noActionBegin;
    }

    public String getUserPhone()
    {
        return userPhone;
    }

    public void setNoActionEnd(String noActionEnd)
    {
        this.noActionEnd=noActionEnd;
    }

    public String getVideoFileName()
    {
        return videoFileName;
    }

    public void setServerBase(String serverBase)
    {
        this.serverBase = serverBase;
    }

    public String getRawData()
    {
        return rawData;
    }

    public void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }

    public String getTestDetails()
    {
        return testDetails;
    }

    public void setUserToken(String userToken)
    {
        this.userToken = userToken;
    }

    public String getTestEffDate()
    {
        return testEffDate;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    public String getZoneName()
    {
        return zoneName;
    }

    public void setAlarmCode(String alarmCode)
    {
        this.alarmCode = alarmCode;
    }

    public String getScheduledDate()
    {
        return scheduledDate;
    }

    public void setTaskId(String taskId)
    {
        this.taskId = taskId;
    }

    public String getActionPlan()
    {
        return actionPlan;
    }

    public void setSiteName(String siteName)
    {
        this.siteName = siteName;
    }

    public String getSessionUrl()
    {
        return sessionUrl;
    }

    public String getAreaDesc()
    {
        return areaDesc;
    }

    public String getVideoPath()
    {
        return videoPath;
    }


    public String getNoActionBegin()
    {
        return noActionBegin;
    }

    public String getNoActionEnd()
    {
        return noActionEnd;
    }

}

/*
 * Carries the fields of one alarm history entry as plain values. Each field is written by its own
 * setter and read back by a getter where one exists. No method touches more than one field, so
 * calls can come in any order, and a later call to the same setter replaces the earlier value.
 * Dates, flags and numbers other than the three Integer fields are held as text exactly as
 * supplied, with no parsing or format checks. There is no synchronization, so sharing one instance
 * across threads needs outside coordination.
 */
package app.noaction;

/**
 * Plain mutable holder for one history record. Setters store values as given with no checks, and
 * nothing is set on construction. Until a setter runs, every object field reads back as null and
 * noActionButtonDisplayFlag reads back as false.
 */
public class AlarmSettings
{
    /**
     * testAuthorization, testDetails, testEffDate and testExpDate are independent strings; no code
     * here compares the two dates or requires one to follow the other.
     */
    private String testAuthorization;
    private String testDetails;
    private String userName;
    private String testEffDate;
    private String testExpDate;

    private String videoReference;
    /**
     * A primitive, so unlike the object fields it has no separate unset state: a record never
     * given the flag and one explicitly set to false read back the same.
     */
    private boolean noActionButtonDisplayFlag;
    private String eventOpAct;
    /**
     * Boxed Integer, so null stands for "not set"; the same holds for devNum and siteNum.
     */
    private Integer serverNum;

    private String historyCommentBig;
    private String historyActPlan;
    private Integer devNum;
    private String signalCode;
    private String transmitterCode;
    private String shortName;
    private Integer siteNum;
    private String point;
    private String taskInfo;
    private String taskNum;
    private String signalStatus;
    private String xtNum;
    private String line;
    /**
     * Free text in whatever format the caller supplies, like historyDate and inputDateTime; this
     * class never parses it.
     */
    private String scheduledDate;

    private String userPhone;
    private String pointDescription;
    private String newEvent;
    /**
     * Held as text rather than a boolean, so whatever marker the caller passes is kept unchanged,
     * and null stays distinct from an explicit value.
     */
    private String fullClearFlag;

    private String areaDesc;
    private String historySeqNum;
    /**
     * A String, so leading zeros or non-digit characters are kept exactly as supplied.
     */
    private String inputDateTime;

    private String areaNum;
    /**
     * Text, not a number or duration; no unit is attached or checked here.
     */
    private String displayDelay;
    private String alarmNumOrTest;
    private String signalInfo;
    private String breakStyle;

    private String historyDate;
    private String signalCodeDescription;


    private String pointFlyout;
    private String rawMessage;
    private String sigForm;
    private String selectXmit;

    /**
     * Setters keep the passed reference unchanged, with no trimming and no empty-to-null
     * conversion, so surrounding whitespace and empty strings reach the getter as given.
     */
    public void setTransmitterCode(String transmitterCode)
    {
        this.transmitterCode = transmitterCode;
    }

    public void setHistoryActPlan(String historyActPlan)
    {
        this.historyActPlan = historyActPlan;
    }

    public void setAlarmNumOrTest(String alarmNumOrTest)
    {
        this.alarmNumOrTest = alarmNumOrTest;
    }

    public void setSignalInfo(String signalInfo)
    {
        this.signalInfo = signalInfo;
    }

    public void setAreaNum(String areaNum)
    {
        this.areaNum = areaNum;
    }

    public void setBreakStyle(String breakStyle)
    {
        this.breakStyle = breakStyle;
    }

    public void setHistoryCommentBig(String historyCommentBig)
    {
        this.historyCommentBig = historyCommentBig;
    }

    public void setDisplayDelay(String displayDelay)
    {
        this.displayDelay = displayDelay;
    }

    /**
     * Accepts null, which puts the field back in its unset state; there is no range check, so zero
     * or negative numbers are stored as given.
     */
    public void setDevNum(Integer devNum)
    {
        this.devNum = devNum;
    }

    public void setEventOpAct(String eventOpAct)
    {
        this.eventOpAct = eventOpAct;
    }

    public void setFullClearFlag(String fullClearFlag)
    {
        this.fullClearFlag = fullClearFlag;
    }

    public void setHistoryDate(String historyDate)
    {
        this.historyDate = historyDate;
    }

    public void setHistorySeqNum(String historySeqNum)
    {
        this.historySeqNum = historySeqNum;
    }

    public void setInputDateTime(String inputDateTime)
    {
        this.inputDateTime = inputDateTime;
    }

    public void setLine(String line)
    {
        this.line = line;
    }

    public void setNewEvent(String newEvent)
    {
        this.newEvent = newEvent;
    }

    /**
     * Takes a boxed Boolean but stores into the primitive field, so the value is unboxed here:
     * passing null throws NullPointerException and leaves the previous flag in place.
     */
    public void setNoActionButtonDisplayFlag(Boolean noActionButtonDisplayFlag)
    {
        this.noActionButtonDisplayFlag = noActionButtonDisplayFlag;
    }


    public void setUserPhone(String userPhone)
    {
        this.userPhone = userPhone;
    }

    public void setPoint(String point)
    {
        this.point = point;
    }

    public void setPointDescription(String pointDescription)
    {
        this.pointDescription = pointDescription;
    }


    /**
     * Getters return the stored reference directly, so a null from any of them means the matching
     * setter was never called or was called with null.
     */
    public String getTestAuthorization()
    {
        return testAuthorization;
    }

    public String getTestDetails()
    {
        return testDetails;
    }

    public String getTestEffDate()
    {
        return testEffDate;
    }

    public String getTestExpDate()
    {
        return testExpDate;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getTransmitterCode()
    {
        return transmitterCode;
    }

    public String getPointFlyout()
    {
        return pointFlyout;
    }

    public void setPointFlyout(String pointFlyout)
    {
        this.pointFlyout = pointFlyout;
    }

    public String getHistoryActPlan()
    {
        return historyActPlan;
    }

    public void setRawMessage(String rawMessage)
    {
        this.rawMessage = rawMessage;
    }

    public String getVideoReference()
    {
        return videoReference;
    }

    public String getAlarmNumOrTest(){ return alarmNumOrTest;}

    public void setSigForm(String sigForm)
    {
        this.sigForm = sigForm;
    }

    public String getSignalInfo() { return signalInfo;}

    public void setSelectXmit(String selectXmit)
    {
        this.selectXmit = selectXmit;
    }

    public String getAreaNum() { return areaNum;}

    public void setServerNum(Integer serverNum)
    {
        this.serverNum = serverNum;
    }

    public String getBreakStyle() { return breakStyle;}

    public void setShortName(String shortName)
    {
        this.shortName = shortName;
    }

    public String getHistoryCommentBig() { return historyCommentBig;}

    public void setScheduledDate(String scheduledDate)
    {
        this.scheduledDate = scheduledDate;
    }

    public String getDisplayDelay() { return displayDelay;}

    public void setSignalCode(String signalCode)
    {
        this.signalCode = signalCode;
    }

    public String getEventOpAct() { return eventOpAct;}

    public void setSignalCodeDescription(String signalCodeDescription)
    {
        this.signalCodeDescription=signalCodeDescription;
    }

    public String getFullClearFlag()
    {
        return fullClearFlag;
    }

    public void setAreaDesc(String areaDesc)
    {
        this.areaDesc = areaDesc;
    }

    public String getHistoryDate()
    {
        return historyDate;
    }

    public void setSignalStatus(String signalStatus)
    {
        this.signalStatus = signalStatus;
    }

    public String getNewEvent()
    {
        return newEvent;
    }

    public void setSiteNum(Integer siteNum)
    {
        this.siteNum = siteNum;
    }

    /**
     * Autoboxes the primitive field on return, so this getter never yields null even though its
     * declared type allows it.
     */
    public Boolean getNoActionButtonDisplayFlag()
    {
        return noActionButtonDisplayFlag;
    }

    public void setTaskInfo(String taskInfo)
    {
        this.taskInfo = taskInfo;
    }

    public String getUserPhone()
    {
        return userPhone;
    }

    public void setTaskNum(String taskNum)
    {
        this.taskNum=taskNum;
    }

    public String getPoint()
    {
        return point;
    }

    public void setTestAuthorization(String testAuthorization)
    {
        this.testAuthorization = testAuthorization;
    }

    public String getPointDescription()
    {
        return pointDescription;
    }

    public void setTestDetails(String testDetails)
    {
        this.testDetails = testDetails;
    }

    public String getRawMessage()
    {
        return rawMessage;
    }

    public void setTestEffDate(String testEffDate)
    {
        this.testEffDate = testEffDate;
    }

    public String getSigForm()
    {
        return sigForm;
    }

    public void setTestExpDate(String testExpDate)
    {
        this.testExpDate = testExpDate;
    }

    public String getShortName()
    {
        return shortName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getScheduledDate()
    {
        return scheduledDate;
    }

    public void setVideoReference(String videoReference)
    {
        this.videoReference = videoReference;
    }

    public String getSignalCode()
    {
        return signalCode;
    }

    public void setXtNum(String xtNum)
    {
        this.xtNum = xtNum;
    }

    public String getSignalCodeDescription()
    {
        return signalCodeDescription;
    }

    public String getAreaDesc()
    {
        return areaDesc;
    }

    public String getSignalStatus()
    {
        return signalStatus;
    }


    public String getTaskInfo()
    {
        return taskInfo;
    }

    public String getTaskNum()
    {
        return taskNum;
    }

}

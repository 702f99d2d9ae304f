/*
 * Holds request parameters as plain fields with setters and getters, with no logic, checks or
 * conversion. Every field starts null and keeps whatever value was last set, so a caller fills
 * only the fields a given request needs.
 */
package app.noaction;

public class ServiceRequest  {
    /**
     * Dates are plain strings here; no format is checked or applied.
     */
    private String date;
    /**
     * Boxed, so an unset number reads as null, and unboxing an unset value to int throws
     * NullPointerException.
     */
    private Integer siteNum;
    private String sessionId;
    private String acctNum;
    private String userName;
    private String userPwd;
    private Integer index;
    private String sortInd;
    private String event;
    private String offset;
    /**
     * Separate from testComment; setting one leaves the other unchanged.
     */
    private String comment;
    /**
     * Separate from deviceNumber; the two can hold different values at once.
     */
    private Integer devNum;
    private String category;
    private String area;
    private String statusCode;
    private String zone;
    private String signalCode;
    /**
     * Flags are kept as strings rather than booleans, so any text is accepted.
     */
    private String inEffect;
    private String advancedTestFlag;
    /**
     * Stored as one string; nothing here splits or checks it.
     */
    private String pointsList;
    private String shortName;
    private String scheduledDate;
    private String startedFlag;
    /**
     * Effective and expire dates are independent strings; no ordering between them is checked.
     */
    private String effectiveDate;
    private String expireDate;
    private String testCategory;
    private String testType;
    private String xmitCode;
    private String styleCode;
    private String testComment;
    private String authorization;
    /**
     * Separate from devNum, with its own getter and setter.
     */
    private Integer deviceNumber;
    /**
     * Separate from siteNum; setting one never updates the other.
     */
    private Integer siteNumber;
    /**
     * Boxed like the other numbers, and null until set.
     */
    private Integer testNumber;

    /**
     * Getters return the stored value directly, or null when it was never set.
     */
    public String getDate() {
        return date;
    }

    public String getArea() {
        return area;
    }

    public String getCategory() {
        return category;
    }

    public Integer getSiteNum() {
        return siteNum;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAcctNum() {return acctNum;}

    public String getUserName() {return userName;}

    public String getUserPwd() { return userPwd;}

    public Integer getIndex() { return index;}

    public String getEvent() { return event;}

    public String getOffset() { return offset;}

    public String getComment() { return comment;}

    public Integer getDevNum() { return devNum;}

    public String getStatusCode() { return statusCode;}

    public String getZone() { return zone;}

    /**
     * Setters store the value as given, with no trim, null check or validation.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Writes siteNum only; siteNumber keeps its own value.
     */
    public void setSiteNum(Integer siteNum) {
        this.siteNum = siteNum;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setAcctNum(String acctNum) {this.acctNum = acctNum;}

    public void setUserName(String userName) {this.userName = userName;}

    public void setUserPwd(String userPwd) {this.userPwd = userPwd;}

    public void setIndex(Integer index) {this.index = index;}

    public void setSortInd(String sortInd) {this.sortInd = sortInd;}

    public void setSignalCode(String signalCode) {this.signalCode = signalCode;}

    public void setEvent(String event) {this.event = event;}

    public void setOffset(String offset) {this.offset = offset;}

    public void setComment(String comment) {this.comment = comment;}

    /**
     * Writes devNum only; deviceNumber keeps its own value.
     */
    public void setDevNum(Integer devNum) {this.devNum = devNum;}

    public void setStatusCode(String statusCode) {this.statusCode = statusCode;}

    public void setZone(String zone) {this.zone = zone;}

    public String getInEffect() {return inEffect;}

    public void setInEffect(String inEffect) {this.inEffect = inEffect;}

    public String getAdvancedTestFlag() {return advancedTestFlag;}

    public void setAdvancedTestFlag(String advancedTestFlag) {this.advancedTestFlag = advancedTestFlag;}

    public String getPointsList() {return pointsList;}

    public void setPointsList(String pointsList) {this.pointsList = pointsList;}

    public String getShortName() {return shortName;}

    public void setShortName(String shortName) {this.shortName = shortName;}

    public String getScheduledDate() {return scheduledDate;}

    public void setScheduledDate(String scheduledDate) {this.scheduledDate = scheduledDate;}

    public String getStartedFlag() {return startedFlag;}

    public void setStartedFlag(String startedFlag) {this.startedFlag = startedFlag;}

    public String getEffectiveDate() {return effectiveDate;}

    public void setEffectiveDate(String effectiveDate) {this.effectiveDate = effectiveDate;}

    public String getExpireDate() {return expireDate;}

    public void setExpireDate(String expireDate) {this.expireDate = expireDate;}

    public String getTestCategory() {return testCategory;}

    public void setTestCategory(String testCategory) {this.testCategory = testCategory;}

    public String getTestType() {return testType;}

    public void setTestType(String testType) {this.testType = testType;}

    public String getXmitCode() {return xmitCode;}

    public void setXmitCode(String xmitCode) {this.xmitCode = xmitCode;}

    public String getStyleCode() {return styleCode;}

    public void setStyleCode(String styleCode) {this.styleCode = styleCode;}

    public String getTestComment() {return testComment;}

    public void setTestComment(String testComment) {this.testComment = testComment;}

    public String getAuthorization() {return authorization;}

    public void setAuthorization(String authorization) {this.authorization = authorization;}

    public Integer getDeviceNumber() {return deviceNumber;}

    /**
     * Writes deviceNumber only; devNum keeps its own value.
     */
    public void setDeviceNumber(Integer deviceNumber) {this.deviceNumber = deviceNumber;}

    public Integer getSiteNumber() {return siteNumber;}

    /**
     * Writes siteNumber only; siteNum keeps its own value.
     */
    public void setSiteNumber(Integer siteNumber) {this.siteNumber = siteNumber;}

    public Integer getTestNumber() {return testNumber;}

    public void setTestNumber(Integer testNumber) {this.testNumber = testNumber;}
}

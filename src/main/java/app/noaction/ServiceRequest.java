package app.noaction;

/**
 * Holder of request fields. Every field is null until set. sortInd and signalCode can be set, but
 * this class has no getters for them.
 */
public class ServiceRequest  {
    private String date;
    /**
     * Boxed Integer fields, like the strings, read back as null when unset, which keeps them
     * distinct from 0.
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
    private String comment;
    private Integer devNum;
    private String category;
    private String area;
    private String statusCode;
    private String zone;
    private String signalCode;
    private String sessionToken;
    private String sessionKey;
    private String accountNumber;
    private String beginDate;
    private String testType;
    private String beginTime;
    private String endDate;
    private String endTime;
    private String expireDate;
    private String xmitCode;
    private String testFlag;
    private String eventCode;
    private String areaCode;
    private String zoneCode;
    private Integer siteNumber;
    private Integer deviceNumber;
    private Integer zoneNumber;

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

    public void setDate(String date) {
        this.date = date;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCategory(String category) {
        this.category = category;
    }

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

    public void setDevNum(Integer devNum) {this.devNum = devNum;}

    public void setStatusCode(String statusCode) {this.statusCode = statusCode;}

    public void setZone(String zone) {this.zone = zone;}

    public String getSessionToken() {return sessionToken;}

    public void setSessionToken(String sessionToken) {this.sessionToken = sessionToken;}

    public String getSessionKey() {return sessionKey;}

    public void setSessionKey(String sessionKey) {this.sessionKey = sessionKey;}

    public String getAccountNumber() {return accountNumber;}

    public void setAccountNumber(String accountNumber) {this.accountNumber = accountNumber;}

    public String getBeginDate() {return beginDate;}

    public void setBeginDate(String beginDate) {this.beginDate = beginDate;}

    public String getTestType() {return testType;}

    public void setTestType(String testType) {this.testType = testType;}

    public String getBeginTime() {return beginTime;}

    public void setBeginTime(String beginTime) {this.beginTime = beginTime;}

    public String getEndDate() {return endDate;}

    public void setEndDate(String endDate) {this.endDate = endDate;}

    public String getEndTime() {return endTime;}

    public void setEndTime(String endTime) {this.endTime = endTime;}

    public String getExpireDate() {return expireDate;}

    public void setExpireDate(String expireDate) {this.expireDate = expireDate;}

    public String getXmitCode() {return xmitCode;}

    public void setXmitCode(String xmitCode) {this.xmitCode = xmitCode;}

    public String getTestFlag() {return testFlag;}

    public void setTestFlag(String testFlag) {this.testFlag = testFlag;}

    public String getEventCode() {return eventCode;}

    public void setEventCode(String eventCode) {this.eventCode = eventCode;}

    public String getAreaCode() {return areaCode;}

    public void setAreaCode(String areaCode) {this.areaCode = areaCode;}

    public String getZoneCode() {return zoneCode;}

    public void setZoneCode(String zoneCode) {this.zoneCode = zoneCode;}

    public Integer getSiteNumber() {return siteNumber;}

    public void setSiteNumber(Integer siteNumber) {this.siteNumber = siteNumber;}

    public Integer getDeviceNumber() {return deviceNumber;}

    public void setDeviceNumber(Integer deviceNumber) {this.deviceNumber = deviceNumber;}

    public Integer getZoneNumber() {return zoneNumber;}

    public void setZoneNumber(Integer zoneNumber) {this.zoneNumber = zoneNumber;}
}

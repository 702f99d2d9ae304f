package app.noaction;

/**
 * Write-only holder. It has setters and no getters, so nothing outside this class can read the
 * fields back. siteNum and devNum are Integer while the other fields are String.
 */
public class PhoneRequest  {

    private String point;
    private String eventCodeDesc;
    private Integer siteNum;
    private String userName;
    private String shortAlarmNum;
    private String date;
    private String siteName;
    private String xmit;
    private Integer devNum;
    private String eventCode;


    public void setDate(String date) {
        this.date = date;
    }

    public void setDevNum(Integer devNum) {
        this.devNum = devNum;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public void setEventCodeDesc(String eventCodeDesc) {
        this.eventCodeDesc = eventCodeDesc;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public void setShortAlarmNum(String shortAlarmNum) {
        this.shortAlarmNum = shortAlarmNum;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setSiteNum(Integer siteNum) {
        this.siteNum = siteNum;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setXmit(String xmit) {
        this.xmit = xmit;
    }
}

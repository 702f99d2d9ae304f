/*
 * Mutable record of one zone's signal settings, with a getter and setter for every field;
 * ZoneSelectDialog lists these records and returns the chosen zone string. Every field starts as
 * null, including panelNum and signalRuleNum, which are boxed so an unset number stays null
 * instead of reading as 0.
 */
package app.noaction;

public class ZoneInfo {
    private String signalStatus;
    /**
     * Callers that unbox getPanelNum into an int get a NullPointerException while it is still
     * unset.
     */
    private Integer panelNum;
    private String zone;
    private String signalClass;
    private String signalCode;
    /**
     * Boxed like panelNum, so an unset rule number stays null.
     */
    private Integer signalRuleNum;
    private String identifier;
    private String area;
    private String eventCode;

    public String getArea() {
        return this.area;
    }

    public Integer getPanelNum() {
        return panelNum;
    }

    public String getEventCode() {
        return eventCode;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public String getZone() {
        return this.zone;
    }

    public String getSignalClass() {
        return this.signalClass;
    }

    public String getSignalCode() {
        return this.signalCode;
    }

    public Integer getSignalRuleNum() {
        return this.signalRuleNum;
    }

    public String getSignalStatus() {
        return this.signalStatus;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setPanelNum(Integer panelNum) {
        this.panelNum = panelNum;
    }

    public void setEventCode(String eventcode) {
        this.eventCode = eventcode;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setSignalClass(String signalClass) {
        this.signalClass = signalClass;
    }

    public void setSignalCode(String signalCode) {
        this.signalCode = signalCode;
    }

    public void setSignalRuleNum(Integer signalRuleNum) {
        this.signalRuleNum = signalRuleNum;
    }

    public void setSignalStatus(String signalStatus) {
        this.signalStatus = signalStatus;
    }

}

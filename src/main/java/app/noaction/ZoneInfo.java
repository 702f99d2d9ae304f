package app.noaction;

/**
 * This is a plain data holder. Any field may be null, and the zone dialog shows null strings as
 * empty text.
 */
public class ZoneInfo {
    private String site;
    /**
     * Integer rather than int, so an unset value stays null instead of becoming 0.
     */
    private Integer sequenceNumber;
    private String zone;
    private String signalClass;
    private String signalCode;
    private Integer priority;
    private String identifier;
    private String area;
    private String eventCode;

    public String getArea() {
        return this.area;
    }

    public Integer getSequenceNumber() {
        return sequenceNumber;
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

    public Integer getPriority() {
        return this.priority;
    }

    public String getSite() {
        return this.site;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setSequenceNumber(Integer sequencenumber) {
        this.sequenceNumber = sequencenumber;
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

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setSite(String site) {
        this.site = site;
    }

}

/*
 * Holds one pending-restore zone: ZoneRestoreFragment's adapter shows its zone, description,
 * status, wait and system number, and processNextZone sends its device number and zone to clear
 * that point.
 */
package app.noaction;

public class ZoneStatus {

    /**
     * Travels with zone into each point-clear request; the zone card doesn't display it.
     */
    private Integer devNum;
    private String zone;
    private String description;
    private String status;
    private String wait;

    private String systemNumber;

    private String tripCount;

    public Integer getDevNum() {

        return devNum;
    }

    public String getZone() {

        return zone;
    }

    public String getDescription() {

        return description;
    }

    public String getStatus() {

        return status;
    }

    public String getWait() {

        return wait;
    }

    public String getSystemNumber() {

        return systemNumber;
    }

    public void setDevNum( Integer devNum ) {

        this.devNum = devNum;
    }

    public void setZone( String zone ) {

        this.zone = zone;
    }

    public void setDescription( String description ) {

        this.description = description;
    }

    public void setStatus( String status ) {

        this.status = status;
    }

    public void setWait( String wait ) {

        this.wait = wait;
    }

    public void setSystemNumber( String systemNumber ) {

        this.systemNumber = systemNumber;
    }

    public void setTripCount( String tripCount ) { this.tripCount = tripCount; }
}

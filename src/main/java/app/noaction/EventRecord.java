/*
 * Mutable holder of string fields for one event record, with no logic beyond plain assignment.
 * Only details, type and videoFilePath can be read back. Every other field is write-only here, and
 * hasVideo is kept as text rather than as a boolean.
 */
package app.noaction;

public class EventRecord {
    
    private String eventDate;
    private String formattedDate;
    private String recordId;
    private String type;
    private String details;
    /**
     * Kept as the string it was given; nothing here turns it into a flag.
     */
    private String hasVideo;
    private String videoFileName;
    /**
     * Written by both setVideoFilePath and setDeviceName, so it holds whichever of the two ran
     * last.
     */
    private String videoFilePath;
    private String fileUrl; 
    private String videoUrl;
    private String videoServerUrl;
    private String anomaly;
    private String armStatus;
    private String byIndex;
    private String detectorIndex;
    private String external;
    private String index;
    private String perimetral;
    private String serialNum;
    
    public String getDetails() {
        return details;
    }
    public String getType() {
        return type;
    }
    /**
     * Returns the device name when setDeviceName was the last of the two setters to run.
     */
    public String getVideoFilePath() {
        return videoFilePath;
    }
    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }
    public void setDetails(String details) {
        this.details = details;
    }
    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setHasVideo(String hasVideo) {
        this.hasVideo = hasVideo;
    }
    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }
    /**
     * Overwrites any name stored earlier through setDeviceName.
     */
    public void setVideoFilePath(String videoFilePath) {
        this.videoFilePath = videoFilePath;
    }
    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
    public void setVideoServerUrl(String videoServerUrl) {
        this.videoServerUrl = videoServerUrl;
    }
    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }
    public void setAnomaly(String anomaly) {
        this.anomaly = anomaly;
    }
    public void setArmStatus(String armStatus) {
        this.armStatus = armStatus;
    }
    public void setByIndex(String byIndex) {
        this.byIndex = byIndex;
    }
    public void setDetectorIndex(String detectorIndex) {
        this.detectorIndex = detectorIndex;
    }
    public void setExternal(String external) {
        this.external = external;
    }
    public void setIndex(String index) {
        this.index = index;
    }
    /**
     * A camera's name is shown from videoFilePath, which its rows and the image/video chooser read.
     */
    public void setDeviceName(String deviceName) {
        this.videoFilePath = deviceName;
    }
    public void setPerimetral(String perimetral) {
        this.perimetral = perimetral;
    }
    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }
}

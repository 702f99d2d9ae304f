/*
 * Holds one record's fields as plain nullable values behind setters and getters that do no
 * validation or conversion. Every field starts null except entries, which starts as an empty list,
 * so getEntries returns a usable list until setEntries replaces it.
 */
package app.noaction;

import java.util.ArrayList;
import java.util.List;

//********************************************************************************
public class TestRecord {
    private  String eventCode;
    private  String notes;
    /**
     * Boxed Integer, so null means not set; unboxing a null getTestCount() into an int throws
     * NullPointerException.
     */
    private  Integer testCount;
    private  String deviceName;
    private  String siteName;
    private  String type;
    private  String version;
    /**
     * Raw List with no element type, so callers must cast what they read from it.
     */
    private  List entries = new ArrayList();
    private  String owner;
    private  String state;
    private  String summary;
    private String address;
    private  String city;
    private  String buildingNo;
    private  String roomNo;
    private  String zipCode;
    private  String phone;
    private  String email;
    private  String status;
    private  String description;
    /**
     * Boxed like testCount, so it stays null until setRetryCount is called.
     */
    private  Integer retryCount;
    private  String region;
    private  String subject;
    private  String category;
    private  String label;
    private  String tag;
    private String comment, detail;

    /**
     * Setters assign without checks, so null or empty strings are stored as given.
     */
    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setTestCount(Integer testCount) {
        this.testCount = testCount;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getEntries; passing null makes getEntries return null.
     */
    public void setEntries(List entries) {
        this.entries = entries;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setBuildingNo(String buildingNo) {
        this.buildingNo = buildingNo;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getState() {
        return state;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Getters return the stored reference unchanged; a String field that was never set returns
     * null.
     */
    public String getEventCode() {
        return eventCode;
    }

    public String getNotes() {
        return notes;
    }

    public Integer getTestCount() {
        return testCount;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns the live list, so adding to it changes this record.
     */
    public List getEntries() {
        return entries;
    }

    public String getOwner() {
        return owner;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getBuildingNo() {
        return buildingNo;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getRegion() {
        return region;
    }

    public String getSubject() {
        return subject;
    }

    public String getCategory() {
        return category;
    }

    public String getLabel() {
        return label;
    }

    public String getTag() {
        return tag;
    }

    /**
     * state and summary change only through these setters; nothing here derives them from other
     * fields.
     */
    public void setState(String state) {
        this.state = state;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}

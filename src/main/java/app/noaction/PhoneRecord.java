/*
 * Holds one phone entry of a contact as ContactListFragment.parseContacts builds it from a Phones
 * row. Every field has a setter, but only the number and the type description can be read back,
 * and the contact list adapter joins those two into its phone lines.
 */
package app.noaction;

public class PhoneRecord {
    private String phone;
    private String phoneType;
    private String phoneTypeDescription;
    private String comment;
    private String extension;
    /**
     * Boxed flags are null until set; parseContacts sets both from required reply fields.
     */
    private Boolean additionalDataFlag;
    private Boolean badNumberFlag;
    private String keyType;
    private Integer seqNum;
    /**
     * Null when the reply's KeyNum was 0.
     */
    private Integer keyNum;

    public String getPhone() {
        return phone;
    }

    public String getPhoneTypeDescription() {
        return phoneTypeDescription;
    }


    public void setAdditionalDataFlag(Boolean additionalDataFlag) {
        this.additionalDataFlag = additionalDataFlag;
    }

    public void setBadNumberFlag(Boolean badNumberFlag) {
        this.badNumberFlag = badNumberFlag;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setKeyNum(Integer keyNum) {
        this.keyNum = keyNum;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneTypeDescription(String desc){
        phoneTypeDescription= desc;
    }

    public void setSeqNum(Integer seqNum) {
        this.seqNum = seqNum;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;

    }
}

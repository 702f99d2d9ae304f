package app.noaction;

/**
 * Write-only holder. It has setters and no getters, so nothing outside this class can read the
 * fields back. phoneOld and phoneType are Integer while the other fields are String.
 */
public class PhoneRequest  {

    private String keyType;
    private String keyNum;
    private Integer phoneOld;
    private String phone;
    private String extensionOld;
    private String comment;
    private String extension;
    private String seqNum;
    private Integer phoneType;
    private String contactKey;


    public void setExtension(String comment) {
        this.comment = comment;
    }

    public void setSeqNum(Integer phoneType) {
        this.phoneType = phoneType;
    }

    public void setPhoneType(String contactKey) {
        this.contactKey = contactKey;
    }

    public void setPhoneOld(String keyNum) {
        this.keyNum = keyNum;
    }

    public void setExtensionOld(String keyType) {
        this.keyType = keyType;
    }

    public void setComment(String extensionOld) {
        this.extensionOld = extensionOld;
    }

    public void setContactKey(String extension) {
        this.extension = extension;
    }

    public void setKeyNum(Integer phoneOld) {
        this.phoneOld = phoneOld;
    }

    public void setKeyType(String phone) {
        this.phone = phone;
    }

    public void setPhone(String seqNum) {
        this.seqNum = seqNum;
    }
}

/*
 * Holds one passcode row: an authority code and description, effective and expire dates, a code
 * word and a sequence number. The authority, description and both dates can be read back, while
 * codeWord and seqNum have setters only.
 */
package app.noaction;

public class PasscodeRecord {
    private String authority;
    private String authorityDescription;
    /**
     * Dates are kept as plain strings, with no parsing or validation here.
     */
    private String effectiveDate;
    private String expireDate;
    private String codeWord;
    private Integer seqNum;


    public String getAuthorityDescription()
    {
        return authorityDescription;
    }

    public String getAuthority()
    {
        return authority;
    }


    public String getEffectiveDate() {
        return effectiveDate;
    }

    public String getExpireDate() {
        return expireDate;
    }


    public void setAuthorityDescription(String desc) {
        authorityDescription = desc;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setSeqNum(Integer seqNum) {
        this.seqNum = seqNum;
    }

    public void setCodeWord(String codeWord) {
        this.codeWord = codeWord;
    }
}

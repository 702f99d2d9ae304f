/*
 * Holds one contact as ContactListFragment.parseContacts builds it: text fields, optional sequence
 * and contact numbers, a selected flag and a list of PhoneRecord objects. Every field has a
 * setter, while only contactNum, name, phones and seqNum have getters, which the list adapter and
 * the item click read.
 */
package app.noaction;

import java.util.ArrayList;
import java.util.List;

public class ContactRecord {
    private String authority;
    private String authorityDescription;
    private String relation;
    private String relationDescription;
    private String firstName;
    private String lastName;
    private String pin;
    private Boolean selected;
    /**
     * Starts as an empty list, so a contact whose reply has no phones still returns a non-null
     * list unless setPhones replaces it.
     */
    private List phones= new ArrayList();

    private String name;
    /**
     * Null when the reply lacked SeqNum or it was not an integer.
     */
    private Integer seqNum;
    private Integer contactNum;

    public Integer getContactNum()
    {
        return contactNum;
    }

    public String getName() {
        return name;
    }

    public List getPhones() {
        return phones;
    }

    public Integer getSeqNum() {
        return seqNum;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public void setAuthorityDescription(String desc)
    {
        authorityDescription= desc;
    }


    public void setContactNum(Integer contactNum) {
        this.contactNum = contactNum;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setSelected(Boolean checked) {
        selected = checked;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhones(List phones) {
        this.phones = phones;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setRelationDescription(String relationDescription) {
        this.relationDescription = relationDescription;
    }

    public void setSeqNum(Integer seqNum) {
        this.seqNum = seqNum;
    }
}

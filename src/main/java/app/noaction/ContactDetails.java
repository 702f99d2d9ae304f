/*
 * Plain holder for one contact's attributes, set and read through direct setters and getters with
 * no validation, defaults or derived values.
 */
package app.noaction;

// holds the data of a single contact
public class ContactDetails {

	private String firstName; 
	private String lastName; 
	/**
	 * Boxed Integer, so null means "not set", unlike an int field, which would read as 0.
	 */
	private Integer contactNum; 
	private String phone; 
	/**
	 * Stored as text rather than a boolean; setEcv keeps whatever string it is given, whatever
	 * case it uses.
	 */
	private String ecv; 
	private String keys; 
	private String zipCode; 
	/**
	 * authorityDescription and authority are independent fields with separate setters. Setting one
	 * leaves the other as it was.
	 */
	private String authorityDescription;
	private String authority;
	private String userId;
	/**
	 * Boxed like contactNum, so a contact without an order number holds null.
	 */
	private Integer orderNum;
	private String relationDescription;
	private String inactiveFlag;
	private String keyId;
	private String relation;
	private String patientFlag;
	private String keyNum;
	/**
	 * Independent of firstName, middleName and lastName; setting one of the name parts does not
	 * change name, and the reverse holds too.
	 */
	private String name;
	private String middleName;
	private String suffix;
	/**
	 * Held as a plain String with a getter and setter like the other fields.
	 */
	private String pin;
	private String expiredFlag;
	private String title;
	
	/**
	 * Each setter assigns its argument as given, with no trimming or null check, and each getter
	 * returns the stored reference.
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	public void setOrderNum(Integer orderNum)	{ 
		this.orderNum = orderNum; 
	}
	public void setSuffix(String suffix) { this.suffix = suffix; }
	public void setPin(String pin) { this.pin = pin; }
	public String getPin() { return pin; }

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEcv() {
		return ecv;
	}

	public String getLastName() {
		return lastName;
	}

	public Integer getContactNum() {
		return contactNum;
	}

	public String getPhone() {
		return phone;
	}

	public String getKeys() {
		return keys;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getAuthorityDescription() {
		return authorityDescription;
	}

	public String getAuthority() {
		return authority;
	}

	public String getFirstName() {
		return firstName;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setEcv(String isECV) {
		this.ecv = isECV;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setContactNum(Integer contactNum) {
		this.contactNum = contactNum;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setRelationDescription(String relationDescription) {
		this.relationDescription = relationDescription;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public void setInactiveFlag(String inactiveFlag) { this.inactiveFlag = inactiveFlag; }

	public void setKeyId(String keyId) { this.keyId = keyId; }

	public void setKeyNum(String keyNum) { this.keyNum = keyNum; }

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setAuthorityDescription(String authorityDescription) {
		this.authorityDescription = authorityDescription;
	}

	public void setMiddleName(String middleName) { this.middleName = middleName; }

	public void setName(String name) { this.name = name; }

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public void setPatientFlag(String patientFlag) { this.patientFlag = patientFlag; }

	public void setRelation(String relation) { this.relation = relation; }
	public String getRelation() { return relation; }

	public void setExpiredFlag(String expiredFlag) { this.expiredFlag = expiredFlag; }

	public void setTitle(String title) { this.title = title; }

}

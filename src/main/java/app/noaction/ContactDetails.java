package app.noaction;

// holds the data of a single contact
public class ContactDetails {

	/**
	 * All fields start null. Setters store values as given, without trimming or validation.
	 */
	private String firstName; 
	private String lastName; 
	/**
	 * Integer rather than int, so an absent number can stay null.
	 */
	private Integer contactNum; 
	private String phone; 
	/**
	 * ecv and keys hold text flags rather than booleans. Nothing here converts or checks them.
	 */
	private String ecv; 
	private String keys; 
	private String zipCode; 
	/**
	 * authorityLevel and authority are independent fields with separate setters. Setting one
	 * leaves the other as it was.
	 */
	private String authorityLevel;
	private String authority;
	private String passcode;
	private Integer orderNum;
	private String authorityDescription;
	private String note;
	private String state;
	private String email;
	private String nickname;
	private String country;
	private String address;
	private String city;
	private String reference;
	private String pin;
	private String expiredFlag;
	private String title;
	
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	public void setOrderNum(Integer orderNum)	{ 
		this.orderNum = orderNum; 
	}
	public void setReference(String ref) { this.reference = ref; }
	public void setPin(String pin) { this.pin = pin; }
	public String getPin() { return pin; }

	public void setPasscode(String passcode) {
		this.passcode = passcode;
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

	public String getAuthorityLevel() {
		return authorityLevel;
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

	public void setAuthorityDescription(String authorityDescription) {
		this.authorityDescription = authorityDescription;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public void setNote(String note) { this.note = note; }

	public void setState(String state) { this.state = state; }

	public void setCountry(String country) { this.country = country; }

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setAuthorityLevel(String authorityLevel) {
		this.authorityLevel = authorityLevel;
	}

	public void setCity(String city) { this.city = city; }

	public void setAddress(String address) { this.address = address; }

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public void setNickname(String nickname) { this.nickname = nickname; }

	public void setEmail(String email) { this.email = email; }
	public String getEmail() { return email; }

	public void setExpiredFlag(String expiredFlag) { this.expiredFlag = expiredFlag; }

	public void setTitle(String title) { this.title = title; }

}

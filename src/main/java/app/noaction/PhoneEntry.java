/*
 * Plain holder for one phone entry's type, extension, number and sequence number, each with a
 * getter and setter and no checks; the two int fields read 0 until they are set.
 */
package app.noaction;

/*
* Class for base phone entry
*
*/
public class PhoneEntry
{

	private String type;
	private String extension;
	private int phoneNumber;
	private int seqNum;

	public String getType() {
		return type;
	}
	
	public int getSeqNum(){
		return seqNum;
	}
	
	public String getExtension() {
		return extension;
	}
	
	public int getPhoneNumber(){
		return phoneNumber;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSeqNum(int seqNum){
		this.seqNum = seqNum;
	}
	
	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setPhoneNumber(int phoneNumber){
		this.phoneNumber = phoneNumber;
	}
	
	
}

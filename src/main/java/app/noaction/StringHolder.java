/*
 * A mutable holder for one String, which stays null until setValue is called.
 */
package app.noaction;

public class StringHolder {
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

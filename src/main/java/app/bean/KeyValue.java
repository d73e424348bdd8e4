/*
 * Holds a mutable pair of strings with getters and setters. Neither the constructor nor the
 * setters check for null, so either part may be null.
 */
package app.bean;

public class KeyValue {

	private String key;
	private String value;

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

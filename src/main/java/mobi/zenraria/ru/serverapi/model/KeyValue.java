/*
 * Serializable pair of a string key and a string value, with plain getters and setters.
 */
package mobi.zenraria.ru.serverapi.model;

import java.io.Serializable;

public class KeyValue implements Serializable {

	private String key;
	private String value;
		
	public String getKey() {
		return key;
	}
	
	public void setKey(String mKey) {
		this.key = mKey;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String mValue) {
		this.value = mValue;
	}
}

/*
 * Serializable holder for a single string value.
 */
package mobi.zenraria.ru.serverapi.model;

import java.io.Serializable;

public class LetterHint implements Serializable {

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

/*
 * Serializable holder for a single text string.
 */
package mobi.zenraria.ru.serverapi.model;

import java.io.Serializable;

public class Notice implements Serializable {

	private String text;
	
	public String getText() {
		return text;
	}
	
	public void setText(String mText) {
		this.text = mText;
	}
}

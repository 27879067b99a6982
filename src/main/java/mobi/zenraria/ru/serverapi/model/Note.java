/*
 * Serializable holder for a single text body.
 */
package mobi.zenraria.ru.serverapi.model;

import java.io.Serializable;

public class Note implements Serializable {

	private String body;
	
	public String getBody() {
		return body;
	}
	
	public void setBody(String mBody) {
		this.body = mBody;
	}
}

/*
 * Entity-enclosing request whose method name is PROPFIND, so a body can be sent with it through
 * the same client.
 */
package mobi.zenraria.ru.network;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class PropfindRequest extends HttpEntityEnclosingRequestBase {

	public PropfindRequest() {
		super();
	}

	public PropfindRequest(final String uri) {
		super();
		setURI(URI.create(uri));
	}

	@Override
	public String getMethod() {
		return "PROPFIND";
	}
}

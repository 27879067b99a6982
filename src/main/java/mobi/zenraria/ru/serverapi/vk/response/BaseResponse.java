/*
 * Serializable base for the VK response parsers. Its JsonReader constructor ignores the reader, so
 * each subclass reads the JSON itself.
 */
package mobi.zenraria.ru.serverapi.vk.response;

import com.google.gson.stream.JsonReader;

import java.io.Serializable;

public abstract class BaseResponse implements Serializable {

	public BaseResponse() {
		super();
	}
	public BaseResponse(JsonReader jsonReader) {
	}
}

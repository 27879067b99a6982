/*
 * Reads post_id from a VK reply object as a string and skips all other keys. A parse failure is
 * logged and rethrown as an AppException with error type 5.
 */
package mobi.zenraria.ru.serverapi.vk.response;

import com.google.gson.stream.JsonReader;

import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.TraceLog;

public class PostIdResponse extends BaseResponse {
    private String postId;

	public PostIdResponse(JsonReader jsonReader) {
		super(jsonReader);

		try {
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				String n = jsonReader.nextName();
                if(n.equals("post_id")){
                    // A numeric id is accepted and kept as its text.
                    postId = jsonReader.nextString();
                } else {
					jsonReader.skipValue();
				}
			}
			jsonReader.endObject();

		} catch (Exception e) {
			TraceLog.logException(4096, e);
			AppException ex = new AppException(e);
			ex.setErrorType(5);
			throw ex;
		}
	}
}

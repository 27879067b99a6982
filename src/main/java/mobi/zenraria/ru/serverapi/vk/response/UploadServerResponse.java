/*
 * Reads the server, hash and photo strings from a VK reply object and skips any other key. A parse
 * failure is logged and rethrown as an AppException with error type 5.
 */
package mobi.zenraria.ru.serverapi.vk.response;

import com.google.gson.stream.JsonReader;

import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.TraceLog;

public class UploadServerResponse extends BaseResponse {
    private String server;
    private String hash;
    private String photo;

	/**
	 * A field absent from the reply stays null, so each getter can return null.
	 */
	public UploadServerResponse(JsonReader jsonReader) {
		super(jsonReader);

		try {
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				String n = jsonReader.nextName();
                if(n.equals("server")){
                    server = jsonReader.nextString();
                } else if(n.equals("hash")){
                    hash = jsonReader.nextString();
                } else if(n.equals("photo")){
                    photo = jsonReader.nextString();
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

    public String getServer() {
        return server;
    }

    public String getHash() {
        return hash;
    }

    public String getPhoto() {
        return photo;
    }
}

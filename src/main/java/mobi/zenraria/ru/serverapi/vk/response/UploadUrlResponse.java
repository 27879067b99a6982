/*
 * Reads the upload_url string from a VK reply object. The no-argument constructor builds an
 * instance whose URL is null.
 */
package mobi.zenraria.ru.serverapi.vk.response;

import com.google.gson.stream.JsonReader;

import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.TraceLog;

public class UploadUrlResponse extends BaseResponse {
    protected String uploadUrl;

	public UploadUrlResponse() {
		// Passing null does no harm, because the base constructor ignores its reader.
		super(null);
	}
	public UploadUrlResponse(JsonReader jsonReader) {
		super(jsonReader);

		try {
			// Keys other than upload_url are skipped, and a parse failure is logged and rethrown
			// as an AppException with error type 5.
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				String n = jsonReader.nextName();
                if(n.equals("upload_url")){
                    uploadUrl = jsonReader.nextString();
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

    public String getUploadUrl() {
        return uploadUrl;
    }
}

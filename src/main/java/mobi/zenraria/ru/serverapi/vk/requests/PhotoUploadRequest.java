/*
 * Sends an image to an upload URL given by the caller. rawResponse makes the whole body, with no
 * wrapper, one UploadServerResponse.
 */
package mobi.zenraria.ru.serverapi.vk.requests;

import com.google.gson.stream.JsonReader;

import mobi.zenraria.ru.serverapi.vk.response.UploadServerResponse;

public class PhotoUploadRequest extends ApiRequest<UploadServerResponse>
{
	public PhotoUploadRequest(String url, String image) 
	{
		super("photos.upload.image", 5);
		setPassword("photo");
		setUsername(image);
		// When url is non-null, execute() uses it as it is, so buildUrl, the method name and the
		// params never shape this request.
		setUrl(url);
		rawResponse = true;
	}

	public UploadServerResponse newResult(JsonReader reader) {
		return new UploadServerResponse(reader);
	}

	@Override
	public UploadServerResponse readItem(JsonReader reader) 
	{
		return newResult(reader);
	}

	@Override
	protected ApiResponse<UploadServerResponse> readResponse(JsonReader reader) 
	{
		return readSingle(reader);
	}
}

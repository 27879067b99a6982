/*
 * Request for photos.getWallUploadServer. Its single response object becomes an UploadUrlResponse.
 */
package mobi.zenraria.ru.serverapi.vk.requests;

import com.google.gson.stream.JsonReader;

import mobi.zenraria.ru.serverapi.vk.response.UploadUrlResponse;

public class WallUploadServerRequest extends ApiRequest<UploadUrlResponse>
{
	/**
	 * No params are set, so only the captcha fields, when given, and the token reach the URL.
	 */
	public WallUploadServerRequest() 
	{
		super("photos.getWallUploadServer");
	}

	public UploadUrlResponse newResult(JsonReader reader) {
		return new UploadUrlResponse(reader);
	}

	@Override
	public UploadUrlResponse readItem(JsonReader reader) 
	{
		return newResult(reader);
	}

	@Override
	protected ApiResponse<UploadUrlResponse> readResponse(JsonReader reader) 
	{
		return readSingle(reader);
	}

}

/*
 * Request for photos.saveWallPhoto, passing server, photo and hash as params. The "response" value
 * is an array, and readList reads it into one PhotoResponse per element.
 */
package mobi.zenraria.ru.serverapi.vk.requests;

import com.google.gson.stream.JsonReader;

import mobi.zenraria.ru.serverapi.vk.response.PhotoResponse;

public class SaveWallPhotoRequest extends ApiRequest<PhotoResponse> {

	public SaveWallPhotoRequest(String server, String photo, String hash) {
		super("photos.saveWallPhoto");
		params.put("server", server);
		params.put("photo", photo);
		params.put("hash", hash);
	}

	public PhotoResponse newResult(JsonReader reader) {
		return new PhotoResponse(reader);
	}

	@Override
	public PhotoResponse readItem(JsonReader reader) 
	{
		return newResult(reader);
	}

	@Override
	protected ApiResponse<PhotoResponse> readResponse(JsonReader reader) 
	{
		// If the server sends an empty object instead of an array, the result is an empty list.
		return readList(reader);
	}

}

/*
 * Builds a wall.post request whose params are filled by setters before execute(). The value under
 * "response" is read once into a PostIdResponse.
 */
package mobi.zenraria.ru.serverapi.vk.requests;

import com.google.gson.stream.JsonReader;

import mobi.zenraria.ru.serverapi.vk.response.PostIdResponse;

public class WallPostRequest extends ApiRequest<PostIdResponse>
{
	private String ownerId;
	
	public WallPostRequest() 
	{
		super("wall.post");
        // The length check always passes here, so services ends up as "twitter,facebook".
        StringBuilder services = new StringBuilder();
        services.append("twitter");
        if(services.length() > 0)
            services.append(',');
        services.append("facebook");
		params.put("services", services.toString());
	}
	
	/**
	 * Call this and the other setters before execute(). Once buildUrl has produced the URL, it is
	 * reused, and later params do not reach it.
	 */
	public void setOwnerId(String ownerId){
		this.ownerId = ownerId;
		params.put("owner_id", ownerId);
	}
	
	public void setMessage(String message) {
		params.put("message", message);
	}
	
	/**
	 * The attachment string is URL-encoded by buildUrl like every other value.
	 */
	public void setAttachment(String attachment) 
	{
		params.put("attachment", attachment);
	}
	
	public PostIdResponse newResult(JsonReader reader) {
		return new PostIdResponse(reader);
	}

	@Override
	public PostIdResponse readItem(JsonReader reader) 
	{
		return newResult(reader);
	}

	@Override
	protected ApiResponse<PostIdResponse> readResponse(JsonReader reader) 
	{
		return readSingle(reader);
	}

}

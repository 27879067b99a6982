/*
 * Request for groups.join with the gid parameter. The value under "response" is read once by
 * readSingle into a CountResponse.
 */
package mobi.zenraria.ru.serverapi.vk.requests;

import com.google.gson.stream.JsonReader;

import mobi.zenraria.ru.serverapi.vk.response.CountResponse;

public class GroupJoinRequest extends ApiRequest<CountResponse>
{
	
	protected CountResponse newResult(JsonReader reader) {
		return new CountResponse(reader);
	}

	/**
	 * gid reaches the URL as given, after URL-encoding.
	 */
	public GroupJoinRequest(String gid) 
	{
		super("groups.join");
		params.put("gid", gid);
	}

	@Override
	protected CountResponse readItem(JsonReader reader) 
	{
		return newResult(reader);
	}

	@Override
	protected ApiResponse<CountResponse> readResponse(JsonReader reader) 
	{
		return readSingle(reader); 
	}
	

}

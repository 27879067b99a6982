/*
 * Sends an email address in a JSON body to profile/mail/set and returns a Notice holding the data
 * object's status text.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import mobi.zenraria.ru.serverapi.model.Notice;

public class ProfileEmailSetRequest extends ApiRequest<Notice>
{
	public ProfileEmailSetRequest(String email)
	{
		super("profile/mail/set");
		setRequestMethod(1); // params go to the json body
		addParam("email", email);
	}
	
	@Override
	protected Notice parseData(JsonReader reader) throws IOException
	{
		return parseResult(reader);
	}
	
	protected Notice parseResult(JsonReader reader) throws IOException
	{
		final Notice result = new Notice();
		reader.beginObject();
		while (reader.hasNext())
		{
			final String name = reader.nextName();
			if (TextUtils.equals(name, "status"))
			{
				// Unlike readString, nextString throws on a JSON null status; the base parser
				// turns that into an AppException of type 5.
				result.setText(reader.nextString());
			}
			else
			{
				reader.skipValue();
			}
		}
		reader.endObject();
		return result;
	}
}

/*
 * Posts a confirmation code in a JSON body to profile/mail/confirm and returns a Notice carrying
 * the data object's status string.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import mobi.zenraria.ru.serverapi.model.Notice;

public class ProfileMailConfirmRequest extends ApiRequest<Notice>
{
	public ProfileMailConfirmRequest(String code)
	{
		super("profile/mail/confirm");
		setRequestMethod(1); // params go to the json body
		addParam("code", code);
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
				// A null status makes nextString throw, which parseResponse reports as an
				// AppException of type 5; other keys are skipped.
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

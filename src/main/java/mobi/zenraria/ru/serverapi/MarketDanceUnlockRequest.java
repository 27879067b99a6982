/*
 * Unlocks a dance by alias through a JSON body sent to market/unlock/dance, reading alias into
 * setLabel and level into setCount of a Badge.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import mobi.zenraria.ru.serverapi.model.Badge;

public class MarketDanceUnlockRequest extends ApiRequest<Badge>
{
	public MarketDanceUnlockRequest(String alias, boolean full)
	{
		super("market/unlock/dance");
		setRequestMethod(1); // params go to the json body
		// String.valueOf turns a null alias into the text "null", and full is sent as the string
		// "true" or "false" rather than a JSON boolean.
		addParam("alias", String.valueOf(alias));
		addParam("full", full ? "true" : "false");
	}
	
	@Override
	protected Badge parseData(JsonReader reader) throws IOException
	{
		return parseResult(reader);
	}
	
	protected Badge parseResult(JsonReader reader) throws IOException
	{
		final Badge result = new Badge();
		reader.beginObject();
		while (reader.hasNext())
		{
			final String name = reader.nextName();
			if (TextUtils.equals(name, "alias"))
			{
				result.setLabel(readString(reader));
			}
			else if (TextUtils.equals(name, "level"))
			{
				result.setCount(readInt(reader));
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

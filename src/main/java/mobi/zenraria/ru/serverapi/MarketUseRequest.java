/*
 * Uses a market item by alias via a JSON body posted to market/use; the returned data gives
 * itemsAvailable to setPoints and energy to setCount of a Reward.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import mobi.zenraria.ru.serverapi.model.Reward;

public class MarketUseRequest extends ApiRequest<Reward>
{
	public MarketUseRequest(String alias)
	{
		super("market/use");
		setRequestMethod(1); // params go to the json body
		addParam("alias", alias);
	}
	
	@Override
	protected Reward parseData(JsonReader reader) throws IOException
	{
		return parseResult(reader);
	}
	
	protected Reward parseResult(JsonReader reader) throws IOException
	{
		final Reward result = new Reward();
		reader.beginObject();
		while (reader.hasNext())
		{
			final String name = reader.nextName();
			// Unknown keys are skipped, and a null number becomes 0 through readInt.
			if (TextUtils.equals(name, "itemsAvailable"))
			{
				result.setPoints(readInt(reader));
			}
			else if (TextUtils.equals(name, "energy"))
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

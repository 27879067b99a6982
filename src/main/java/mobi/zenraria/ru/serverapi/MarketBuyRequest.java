/*
 * Buys a market item by alias: the alias is posted in a JSON body to market/buy, and the data
 * object's price is stored through setPosition and itemsAvailable through setPoints on a Section.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import mobi.zenraria.ru.serverapi.model.Section;

public class MarketBuyRequest extends ApiRequest<Section>
{
	public MarketBuyRequest(String alias)
	{
		super("market/buy");
		setRequestMethod(1); // params go to the json body
		addParam("alias", alias);
	}
	
	@Override
	protected Section parseData(JsonReader reader) throws IOException
	{
		return parseResult(reader);
	}
	
	protected Section parseResult(JsonReader reader) throws IOException
	{
		// Keys absent from data leave the Section as constructed; null numbers read as 0.
		final Section result = new Section();
		reader.beginObject();
		while (reader.hasNext())
		{
			final String name = reader.nextName();
			if (TextUtils.equals(name, "price"))
			{
				result.setPosition(readInt(reader));
			}
			else if (TextUtils.equals(name, "itemsAvailable"))
			{
				result.setPoints(readInt(reader));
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

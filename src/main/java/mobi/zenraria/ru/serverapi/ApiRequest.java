/*
 * Base for JSON server calls: a subclass names an endpoint, adds parameters and parses the data
 * part, while call assembles the URL, headers and body and hands them to HttpRequestTask.
 * Parameters go into the query string for request method 0 or into a JSON body for method 1, and
 * an access token is added to the URL unless shouldAttachToken is overridden. The response is
 * buffered, then read as one object whose error field throws, data goes to parseData, hud updates
 * stored profile stats and awards produce one broadcast each.
 */
package mobi.zenraria.ru.serverapi;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.controller.AppConfig;
import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.database.ProfileTable;
import mobi.zenraria.ru.network.HttpRequestTask;
import mobi.zenraria.ru.serverapi.model.OfferBase;
import mobi.zenraria.ru.serverapi.model.Quota;
import mobi.zenraria.ru.ui.IntentFactory;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.AppUtils2;
import mobi.zenraria.ru.util.TraceLog;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest<T> extends HttpRequestTask<T>
{
	private String baseUrl; // server url
	private static String resolution; // device resolution
	/**
	 * Sorted by key, so query parameters come out in alphabetical order; adding a key again
	 * replaces its value.
	 */
	private TreeMap<String, Object> params = new TreeMap<String, Object>();

	/** Base class for any API request */
	public ApiRequest(String endpoint)
	{
		this.baseUrl = AppConfig.getInstance().getApiServerUrl() + endpoint;
	}

	@Override
	public T call()
	{
		StringBuilder builder = new StringBuilder(baseUrl);
		JSONObject body = new JSONObject();

		switch (getRequestMethod())
		{ // @formatter:off
			case 0: // @formatter:on
				// params go to the query string
				boolean first = true;
				for (String key : params.keySet())
				{
					builder.append(first ? '?' : '&').append(key).append('=').append(Uri.encode(params.get(key).toString()));
					first = false;
				}
				break;
			case 1:
				// params go to the json body
				for (String key : params.keySet())
				{
					try
					{
						body.put(key, params.get(key));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				break;
			// Any other method places the parameters nowhere; the body is still set, as an empty
			// JSON object.
			default:
				break;
		}

		/* init default headers */
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Accept-Encoding", "gzip,deflate");
		headers.put("User-Agent", AssistantApplication.getAppInfo());
		headers.put("Accept", "application/json");
		headers.put("Content-Type", "application/json");
		headers.put("Accept-Language", AssistantApplication.getLocaleTag());
		// The field is static, so this is computed on the first request and reused by every later
		// one.
		if (resolution == null)
		{ // here we need to prepare our main user => device resolution
			resolution = resolveBestResolution();
		}
		headers.put("Res", resolution);

		/* attach access token as url parameter */
		if (shouldAttachToken())
		{
			// For method 0 the token joins existing parameters with '&' or starts the query with
			// '?'; any other method has no query yet, so '?' starts it.
			if (getRequestMethod() == 0)
			{
				if (params.size() > 0)
				{
					builder.append('&');
				}
				else
				{
					builder.append('?');
				}
			}
			else
			{
				builder.append('?');
			}
			builder.append("token").append('=').append(Uri.encode(SessionManager.getInstance().getAccessToken()));
		}

		/* apply headers to http client */
		setHeaders(headers);

		/* pass compiled json data to http client */
		setBody(body.toString());

		/* pass complete url to http client */
		setUrl(builder.toString());

		return super.call();
	}

	/** resolution string for the "Res" header */
	private static String resolveBestResolution()
	{
		// Example: a best resolution of 720 by 1280 gives "r720x1280".
		final int[] resolution = AppUtils2.getBestResolution();
		final String res = String.format("r%dx%d", resolution[0], resolution[1]);
		TraceLog.debug(128, "best resolution =", res);
		return res;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected T parseResponse(InputStream data, int code)
	{
		try
		{
			// dump whole content into single layer string
			final StringWriter sw = new StringWriter();
			// The whole body is read into memory as UTF-8 text and re-encoded to bytes before JSON
			// parsing, so the stream is fully consumed first.
			IOUtils.copy(data, sw, "UTF-8");
			final String s = sw.toString();
			final ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes("UTF-8"));

			// parse using gson json reader
			final JsonReader reader = new JsonReader(new InputStreamReader(bais, "UTF-8"));
			return (T) parseResponse(reader);
		}
		catch (AppException e)
		{ // @formatter:off
			throw e; // rethrow
		} // @formatter:on
		catch (Exception e)
		{
			// Any other failure, such as an I/O error, is logged and replaced by a bare
			// AppException, while AppExceptions pass through as they are.
			TraceLog.logException(128, e);
			throw new AppException();
		}
	}
	
	// Парсим поле "awards" (list)
	private ArrayList<Quota> parseAwards(JsonReader reader)
	{
		// Each array element becomes one Quota: exp goes to setUsed, sp to setRemaining, coins to
		// setPeriod and levelup to setLimit, with null read as 0 and other keys skipped.
		final ArrayList<Quota> list = new ArrayList<>();

		try
		{
			reader.beginArray();
			while (reader.hasNext())
			{
				final Quota item = new Quota();
				reader.beginObject();
				while (reader.hasNext())
				{
					String name = reader.nextName();
					if (TextUtils.equals(name, "exp"))
						item.setUsed(readInt(reader));
					else if (TextUtils.equals(name, "sp"))
						item.setRemaining(readInt(reader));
					else if (TextUtils.equals(name, "coins"))
						item.setPeriod(readInt(reader));
					else if (TextUtils.equals(name, "levelup"))
						item.setLimit(readInt(reader));
					else
						reader.skipValue();
				}
				list.add(item);
				reader.endObject();
			}
			reader.endArray();
		}
		catch(Exception ce)
		{
			TraceLog.logException(4096, ce);
			// Any parse failure is wrapped as an AppException of type 5, which parseResponse
			// rethrows unchanged.
			throw new AppException(ce).setType(5);
		}

		return list;
	}

	private void parseHud(JsonReader reader)
	{ // Парсим поле hud с текущим состоянием пользователя
		try
		{
			// Stats missing from the object stay 0 and are still stored.
			int coins = 0, sp = 0, exp_curr = 0, exp_next = 0, level = 0, awardSp = 0;
			reader.beginObject();
			while (reader.hasNext())
			{
				String name = reader.nextName();
				if (TextUtils.equals(name, "coins")) coins = readInt(reader);
				else if (TextUtils.equals(name, "sp")) sp = readInt(reader);

				else if(TextUtils.equals(name, "exp")) {
					reader.beginObject();
					while (reader.hasNext()) {
						String expName = reader.nextName();

						if(TextUtils.equals(expName, "current")) exp_curr = readInt(reader);
						else if(TextUtils.equals(expName, "next")) exp_next = readInt(reader);
						else if(TextUtils.equals(expName, "level")) level = readInt(reader);
						else if(TextUtils.equals(expName, "awardSp")) awardSp = readInt(reader);
						else reader.skipValue();
					}
					reader.endObject();
				}

				else reader.skipValue();
			}

			// Stats are written and the mood-update broadcast sent as soon as hud's fields are
			// read, before later top-level fields are parsed.
			ProfileTable.updateStats(coins, sp, exp_curr, exp_next, level, awardSp);

			Intent intent = new Intent("mobi.zenraria.ru.ACTION_MOOD_UPDATE");
			AssistantApplication.getAppContext().sendBroadcast(intent);
			
			reader.endObject();
		}
		catch (Exception e)
		{
			TraceLog.logException(4096, e);
			throw new AppException(e).setType(5);
		}
	}
	
	/** as the base we parse "data" field by default */
	protected Object parseResponse(JsonReader reader)
	{
		Object obj = null; // сюда запихаем распакованное значение поля data
		ArrayList<Quota> awards = null;
		try
		{
			// Fields are handled in the order they arrive, so a hud placed before an error still
			// updates the stored profile before the error is thrown.
			reader.beginObject();
			while (reader.hasNext())
			{
				String name = reader.nextName();
				// An error object aborts parsing at once with type 12, so any fields after it are
				// never read.
				if (TextUtils.equals(name, "error"))
				{
					reader.beginObject();
					final AppException je = new AppException();
					// Type 12 holds unless the error object carries its own type string.
					je.setType(12);
					while (reader.hasNext())
					{
						name = reader.nextName();
						if (TextUtils.equals(name, "type")) je.setType(reader.nextString());
						else if (TextUtils.equals(name, "message")) je.setMessage(reader.nextString());
						else reader.skipValue();
					}
					reader.endObject();
					throw je;
				}
				else if (TextUtils.equals(name, "data"))
				{
					obj = parseData(reader); // вот тут концентрируется вся полезная инфа
				}
				else if (TextUtils.equals(name, "hud"))
				{
					// A null hud or awards value is consumed and ignored.
					if (reader.peek() != JsonToken.NULL) parseHud(reader);
					else reader.skipValue(); // null
				}
				else if (TextUtils.equals(name, "awards"))
				{
					if (reader.peek() != JsonToken.NULL)
						awards = parseAwards(reader);
					else
						reader.skipValue();
				}
				else
				{
					reader.skipValue();
				}
			}
			reader.endObject();

			// Runs after the whole object is read, so awards appearing after data still reach the
			// result; awards stays null when absent.
			if (obj instanceof OfferBase)
			{ // Передаем полученные награды в результат
				((OfferBase) obj).setItems(awards);
			}

			// Рассылаем бродкаст о каждой полученной награде
			if (awards != null && !awards.isEmpty())
			{
				for (Quota ind : awards)
				{ // Создаем интент и отправляем бродкаст
					// One broadcast per award, built from period, used, remaining and limit in
					// that order.
					Intent inte = IntentFactory.createAwardsIntent(ind.getPeriod(), ind.getUsed(), ind.getRemaining(), ind.getLimit());
					AssistantApplication.getAppContext().sendBroadcast(inte);
				}
			}
		}
		catch (AppException e)
		{ // @formatter:off
			// Errors thrown above, including the server error, are logged and rethrown unchanged;
			// anything else becomes type 5.
			TraceLog.logException(4096, e);
			throw e; // пробрасываем ошибку выше
		} // @formatter:on
		catch (Exception e)
		{ // @formatter:off
			TraceLog.logException(4096, e);
			throw new AppException(e).setType(5);
		} // @formatter:on
		return obj;
	}

	/**
	 * Called with the reader positioned at the data value; it must consume exactly that value so
	 * the field loop can continue, and its result is what parseResponse returns.
	 */
	protected abstract Object parseData(JsonReader reader) throws IOException;
	
	/**
	 * The default adds the session access token to every URL; override to return false for calls
	 * that must go without it.
	 */
	protected boolean shouldAttachToken()
	{
		return true;
	}

	public void addParam(String key, Object value)
	{
		// Values are stored as given; in the query string they are written with toString, in the
		// body as JSON values.
		params.put(key, value);
	}

	protected static String readString(JsonReader reader) throws IOException
	{
		String str = null;
		// A JSON null is consumed and yields null, so callers can read optional strings without
		// checking the token first.
		if (reader.peek() == JsonToken.NULL)
		{
			reader.nextNull();
		}
		else
		{
			str = reader.nextString();
		}
		return str;
	}

	protected static int readInt(JsonReader reader) throws IOException
	{
		int res = 0;
		// A JSON null is consumed and yields 0; readLong and readBoolean below do the same with 0
		// and false.
		if (reader.peek() == JsonToken.NULL)
		{
			reader.nextNull();
		}
		else
		{
			res = reader.nextInt();
		}
		return res;
	}

	protected static long readLong(JsonReader reader) throws IOException
	{
		long lng = 0;
		if (reader.peek() == JsonToken.NULL)
		{
			reader.nextNull();
		}
		else
		{
			lng = reader.nextLong();
		}
		return lng;
	}

	protected static boolean readBoolean(JsonReader reader) throws IOException
	{
		boolean b = false;
		if (reader.peek() == JsonToken.NULL)
		{
			reader.nextNull();
		}
		else
		{
			b = reader.nextBoolean();
		}
		return b;
	}
}

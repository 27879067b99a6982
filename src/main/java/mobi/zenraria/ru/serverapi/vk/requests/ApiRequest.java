/*
 * Base class for requests to the VK API. A subclass sets the method name and its params. execute()
 * builds the query URL from them, the captcha fields and the stored token, and HttpRequestTask
 * sends it and passes the body stream to parseResponse. parseStream unwraps the "response" object,
 * or turns an "error" object into an AppException holding the code, the message and the captcha
 * data. Each subclass's readResponse picks readList or readSingle, and both call readItem for each
 * element.
 */
package mobi.zenraria.ru.serverapi.vk.requests;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

import mobi.zenraria.ru.controller.AppConfig;
import mobi.zenraria.ru.network.HttpRequestTask;
import mobi.zenraria.ru.serverapi.vk.response.BaseResponse;
import mobi.zenraria.ru.serverapi.vk.response.ErrorResponse;
import mobi.zenraria.ru.serverapi.vk.response.ParamMap;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.IndexedList;
import mobi.zenraria.ru.util.Prefs;
import mobi.zenraria.ru.util.TraceLog;

public abstract class ApiRequest<T extends BaseResponse> extends HttpRequestTask 
{
	protected String method;
	
	/**
	 * Query parameters. Entries with a null value are left out of the URL, and buildUrl adds the
	 * captcha entries to this same map.
	 */
	protected ParamMap params = new ParamMap();
	
	// the body is parsed directly, without the "response"/"error" wrapper object
	protected boolean rawResponse;
	
	protected String accessToken;
	
	protected String captchaKey;
	
	protected String captchaSid;
	
	/**
	 * type goes straight to setRequestMethod. Both constructors pass through here, so every
	 * request gets the gzip header.
	 */
	public ApiRequest(String method, int type)
	{
		this.method = method;
		setRequestMethod(type);
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Accept-Encoding", "gzip");
		setHeaders(headers);
	}
	
	public ApiRequest(String method) 
	{
		this(method, 0);
	}
	
	/**
	 * These values only reach the request when buildUrl runs, so set them before execute() builds
	 * the URL.
	 */
	public void setCaptcha(String captchaSid, String captchaKey)
	{
		this.captchaSid = captchaSid;
		this.captchaKey = captchaKey;
	}
		
	protected abstract ApiResponse<T> readResponse(JsonReader reader);
	
	protected abstract T readItem(JsonReader reader);
	
	/**
	 * The token is read on each call. If getUrl() already returns a URL, such as the one
	 * PhotoUploadRequest sets, buildUrl is skipped.
	 */
	public ApiResponse<T> execute()
	{
		accessToken = Prefs.getLastConfigUrl();
		if(getUrl() == null)
			setUrl(buildUrl());
		return (ApiResponse<T>) super.call();
	}
	
	/**
	 * Example: method "groups.join" with gid "42" and token "t" gives the base URL +
	 * "groups.join?gid=42&access_token=t". With no token, the URL ends in "&".
	 */
	public String buildUrl() 
	{
		if(captchaSid != null)
			params.put("captcha_sid", captchaSid);
		if(captchaKey != null)
			params.put("captcha_key", captchaKey);
		Set<String> keySet = params.keySet();
		StringBuilder urlBuilder = new StringBuilder(AppConfig.getInstance().getVkApiUrl());
		urlBuilder.append(method);
		urlBuilder.append('?');
		for(String key : keySet){
			String value = params.get(key);
			if(value != null) {
				try {
					// Only the values are URL-encoded. Keys are appended as given.
					urlBuilder.append(key).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
				} catch (UnsupportedEncodingException e) {
					// If encoding fails, the pair is logged and skipped.
					TraceLog.logException(128, e);
				}
			}
		}
		
		if(!TextUtils.isEmpty(accessToken))
			urlBuilder.append("access_token").append("=").append(accessToken);
		
		return urlBuilder.toString();
	}

	@Override
	public Object call() 
	{
		return execute();
	}

	/**
	 * len is not used.
	 */
	@Override
	public Object parseResponse(InputStream in, int len) 
	{
		return parseStream(in, len);
	}

	public ApiResponse<T> parseStream(InputStream in, int len) 
	{
		try
		{
			JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
			ApiResponse<T> response = null;
			
			// With rawResponse set, the whole body goes to readResponse, with no wrapper to step
			// into.
			if(rawResponse)
				response = readResponse(reader);
			else
			{
				reader.beginObject();
				// Only the first name in the wrapper is read. An empty object yields a null
				// response. Any name other than response or error leaves its value unread, so
				// endObject fails and a generic AppException follows.
				if(reader.hasNext())
				{
					String name = reader.nextName();
					if("response".equals(name))
						response = readResponse(reader);
					else if("error".equals(name))
					{
						ErrorResponse error = new ErrorResponse(reader);
						TraceLog.error(128, "error code = ", error.getErrorCode());
						TraceLog.error(128, "error message = ", error.getErrorMsg());
						
						AppException exc = new AppException();
						exc.setErrorCode(error.getErrorCode());
						exc.addParam(error.getErrorMsg());
						exc.setErrorType(16);
						// The params hold the captcha sid first and the image second.
						exc.setParams(new String[]{error.getCaptchaSid(), error.getCaptchaImg()});
						throw exc;
					}
				}
				reader.endObject();
			}
			return response;
		}
		catch (AppException e)
		{
			throw e;
		}
		catch (Exception e) 
		{
			TraceLog.logException(128, e);
			throw new AppException();
		}
	}
	
	
	/**
	 * Example: [a, b] gives two items, less any that readItem returns as null. {} gives an empty
	 * list. A non-empty object or any other token throws, and the failure is reported as an
	 * AppException with error type 5.
	 */
	protected ApiResponse<T> readList(JsonReader reader)
	{
		try
		{
			ApiResponse<T> result = new ApiResponse<T>();
			IndexedList<T> items = new IndexedList<T>();
			if(reader.peek() == JsonToken.BEGIN_ARRAY) {
				reader.beginArray();
				while(reader.hasNext()){
					T item = readItem(reader);
					if(item != null)
						items.add(item);
				}
				reader.endArray();
			} else {
				reader.beginObject();
				reader.endObject();
			}
			result.items = items;
			return result;
		}
		catch (Exception e) 
		{
			TraceLog.logException(4096, e);
			AppException exc = new AppException();
			exc.setErrorType(5);
			throw exc;
		}
	}
	
	/**
	 * Only item is set, and items stays null.
	 */
	protected ApiResponse<T> readSingle(JsonReader reader)
	{
		ApiResponse<T> result = new ApiResponse<T>();
		result.item = readItem(reader);
		return result;
	}
	
}

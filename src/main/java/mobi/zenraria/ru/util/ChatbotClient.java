/*
 * Talks to a remote chatbot over HTTP and keeps one conversation session in static state that all
 * callers share. activate creates a random session id and posts it to the createSession endpoint
 * with the install id, language, mood and supported command names. It marks the client active only
 * when the reply is HTTP 200. ask activates first if needed, then posts the question with the
 * session id and current mood to the process endpoint. It parses the JSON reply into a
 * ChatbotResponse with a streaming reader and records counters and the last exchange. Failures are
 * logged or printed, and callers see them as an inactive client or a null result.
 */
package mobi.zenraria.ru.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.controller.AppConfig;
import mobi.zenraria.ru.dance.RolloutGate;
import mobi.zenraria.ru.network.HttpClientFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatbotClient {
	/**
	 * Set true only after a createSession call answered with 200; deactivate clears it, so the
	 * next activate or ask opens a fresh session with a new id.
	 */
	private static boolean chatbotActive;
	private static String sessionId;
	private static int messageCount;
	private static long lastResponseTime;
	private static String lastInput;
	private static String lastOutput;
	private static String botName = "Kate";
	private static String apiPath = "api";
	private static String createSessionPath = "createSession";
	private static String processPath = "process";
	/**
	 * Joined with commas and sent as sessionData.commands, e.g.
	 * "offerClothes,offerVoice,openDanceSchool"; isCommand spells the same three names out
	 * separately, so a new command has to be added in both places.
	 */
	private static final String[] commandNames = new String[] {
		"offerClothes", "offerVoice", "openDanceSchool"
	};
	
	/**
	 * A configured URL wins; only when it is null or empty does this fall back to the dev or prod
	 * string resource, chosen by debugMode. Callers append path segments, giving e.g. base +
	 * "/api/createSession".
	 */
	public static Uri getChatbotUri() {
		String config = AppConfig.getInstance().getChatbotUrl();
		if (TextUtils.isEmpty(config)) {
			Context context = AssistantApplication.getAppContext();
			if (AssistantApplication.debugMode) {
				config = context.getString(R.string.url_chatbot_dev);
			} else {
				config = context.getString(R.string.url_chatbot_prod);
			}
		}
		return Uri.parse(config);
	}
	
	public static void deactivate() {
		chatbotActive = false;
	}
	
	public static void activate() {
		// The guard makes activate a no-op while a session is live, so the session id and counters
		// are not reset mid-conversation.
		if (!chatbotActive) {
			// Assigned before the request is sent, so after a failed activation getSessionId
			// returns this id while the client stays inactive.
			sessionId = UUID.randomUUID().toString();
			messageCount = 0;
			lastInput = null;
			lastOutput = null;
			
			Uri chatbot = getChatbotUri();
			Uri uri = chatbot.buildUpon().appendPath(apiPath).appendPath(createSessionPath).build();
			try {
				JSONObject json = new JSONObject();
				json.put("application", "mobile-app");
				json.put("userId", AssistantApplication.getInstallId());
				json.put("sessionId", sessionId);
				json.put("botName", botName);
				json.put("lang", AssistantApplication.getAppContext().getString(R.string.app_language));
				json.put("timestamp", System.currentTimeMillis());
				json.put("mood", RolloutGate.getInstance().getValue());
				{
					JSONObject sessionData = new JSONObject();
					String commands = TextUtils.join(",", commandNames);
					sessionData.put("commands", commands);
					json.put("sessionData", sessionData);
				}
				// The JSON text is sent UTF-8 encoded under a text/plain content type; ask builds
				// its body the same way.
				StringEntity entity = new StringEntity(json.toString(), "UTF-8");
				entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"text/plain"));
				HttpPost post = new HttpPost(uri.toString());
				post.setEntity(entity);
				
				HttpResponse response = HttpClientFactory.getClient(0).execute(post);
				// Any status other than 200 leaves chatbotActive false, so the next ask tries to
				// activate again.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					TraceLog.error(4194304, "chatbot error", response.getStatusLine().getStatusCode(),
						response.getStatusLine().getReasonPhrase());
				} else {
					chatbotActive = true;
					// the response body is consumed but not used
					EntityUtils.toString(response.getEntity());
					TraceLog.debug(4194304, "chatbot activated");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String getSessionId() {
		return sessionId;
	}
	
	/**
	 * Synchronized on the class, so concurrent questions are sent one at a time, and activation
	 * triggered from here runs under the same lock.
	 */
	public static synchronized ChatbotResponse ask(String question) {
		if (!chatbotActive) {
			activate();
		}
		ChatbotResponse result = null;
		// Re-checked because activation may just have failed; in that case no request is sent and
		// null is returned.
		if (chatbotActive) {
			Uri chatbot = getChatbotUri();
			Uri uri = chatbot.buildUpon().appendPath(apiPath).appendPath(processPath).build();
			try {
				long timestamp = System.currentTimeMillis();
				JSONObject json = new JSONObject();
				json.put("sessionId", sessionId);
				json.put("timestamp", timestamp);
				{
					JSONObject request = new JSONObject();
					request.put("input", question);
					{
						JSONObject requestData = new JSONObject();
						requestData.put("mood", RolloutGate.getInstance().getValue());
						request.put("requestData", requestData);
					}
					json.put("request", request);
				}
				StringEntity entity = new StringEntity(json.toString(), "UTF-8");
				entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"text/plain"));
				HttpPost post = new HttpPost(uri.toString());
				post.setEntity(entity);
				
				HttpResponse httpResponse = HttpClientFactory.getClient(0).execute(post);
				if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					TraceLog.error(4194304, "cannot get chatbot response", httpResponse.getStatusLine().getStatusCode(),
						httpResponse.getStatusLine().getReasonPhrase());
				} else {
					// The counter, lastInput and lastResponseTime change on every 200 reply, even
					// when parsing then fails and null is returned; lastOutput changes only when
					// parsing succeeded.
					messageCount++;
					lastInput = question;
					lastResponseTime = System.currentTimeMillis();
					String body = EntityUtils.toString(httpResponse.getEntity());
					result = parseResponse(body);
					if (result != null) {
						lastOutput = result.output;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Reads one top-level object, taking "output" directly and selected keys from the nested
	 * "responseData" object, and skips every other key at both levels. Any exception discards the
	 * whole result as null rather than returning it partly filled. Example:
	 * {"output":"Hi","responseData":{"command":"offerVoice","timeout":3000}} yields output "Hi",
	 * command "offerVoice" and timeout 3000, with every other field left at its default.
	 */
	private static ChatbotResponse parseResponse(String body) {
		ChatbotResponse response;
        try {
        	ByteArrayInputStream stream = new ByteArrayInputStream(body.getBytes("UTF-8"));
            JsonReader reader = new JsonReader(new InputStreamReader(stream));
            response = new ChatbotResponse();
            reader.beginObject();
            while (reader.hasNext()) {
            	String name = reader.nextName();
            	if (TextUtils.equals(name, "output")) {
            		response.output = reader.nextString();
            	} else if (TextUtils.equals(name, "responseData")) {
            		reader.beginObject();
	            	while (reader.hasNext()) {
	            		name = reader.nextName();
	                	if (TextUtils.equals(name, "pattern_type")) {
	                		response.patternType = reader.nextString();
	                	} else if (TextUtils.equals(name, "has_linked")) {
	                		reader.skipValue();
	                	} else if (TextUtils.equals(name, "catch_all")) {
	                		// The value is read as a string and counts as true only when it is
	                		// exactly "true".
	                		response.catchAll = "true".equals(reader.nextString());
	                	} else if (TextUtils.equals(name, "timeout")) {
	                		response.timeout = reader.nextLong();
	                	} else if (TextUtils.equals(name, "textForTTS")) {
	                		response.textForTts = reader.nextString();
	                	} else if (TextUtils.equals(name, "command")) {
	                		response.command = reader.nextString();
	                	} else if (TextUtils.equals(name, "moodChange")) {
	                		response.moodChange = reader.nextInt();
	                	} else if (TextUtils.equals(name, "expChange")) {
	                		response.expChange = reader.nextInt();
	                	} else {
	                		reader.skipValue();
	                	}
	            	}
	            	reader.endObject();
            	} else {
        			reader.skipValue();
        		}
            }
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		}
        return response;
	}
	
	/**
	 * Lets callers bump the counter outside ask; it has no effect while no session is active.
	 */
	public static void countMessage() {
		if (chatbotActive) {
			messageCount++;
		}
	}
	
	public static int getMessageCount() {
		return messageCount;
	}
	
	public static long getLastResponseTime() {
		return lastResponseTime;
	}
	
	public static String getLastInput() {
		return lastInput;
	}
	
	public static String getLastOutput() {
		return lastOutput;
	}
	
	/**
	 * Exact, case-sensitive match. String.equals is used, so only a String instance can match; a
	 * StringBuilder holding "offerVoice" returns false.
	 */
	public static boolean isCommand(CharSequence result) {
		return "openDanceSchool".equals(result) ||
			"offerClothes".equals(result) ||
			"offerVoice".equals(result);
	}
}

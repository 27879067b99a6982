/*
 * HTTP task that posts one response mark to the chatbot server's /api/markResponse endpoint. The
 * constructor builds a JSON body from the session id, install id, order, timestamp, phrase and a
 * one-element marks array, and sends it as text/plain UTF-8. The reply body is not read.
 */
package mobi.zenraria.ru.serverapi.statistics;

import java.io.InputStream;
import java.util.HashMap;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.network.HttpRequestTask;
import mobi.zenraria.ru.util.ChatbotClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarkResponseRequest extends HttpRequestTask<Void> {

    public MarkResponseRequest(String requestFeatures, int order, long timeStamp, String request) {
        super();
        clientType = 1;
        setRequestMethod(1);


        JSONObject json = new JSONObject();
        // A JSON error here is only printed. The body is still sent with whatever fields were put
        // before the failure.
        try {
            json.put("application", "mobile-app");
            json.put("sessionId", ChatbotClient.getSessionId());
            json.put("userId", AssistantApplication.getInstallId());
            json.put("order", order);
            // The single requestFeatures string is wrapped in an array, so "a" is sent as ["a"].
            JSONArray strList = new JSONArray();
            strList.put(requestFeatures);
            json.put("marks", strList);
            json.put("timestamp", timeStamp);
            json.put("phrase", request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setBody(json.toString());
        setUrl(ChatbotClient.getChatbotUri().toString() + "/api/markResponse");
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("Content-Type", "text/plain; charset=utf-8");
        setHeaders(params);
    }

    @Override
    protected Void parseResponse(InputStream inputStream, int responseCode) {
        return readResponse(inputStream, responseCode);
    }

    /**
     * Returns null without reading the stream, so this task yields no result value.
     */
    protected Void readResponse(InputStream inputStream, int responseCode) {
        return null;
    }

}

/*
 * HTTP task that posts a body built by the caller as text/plain UTF-8 to the chatbot server's
 * /api/saveStatistics endpoint, and ignores the reply.
 */
package mobi.zenraria.ru.serverapi.statistics;

import java.io.InputStream;
import java.util.HashMap;

import mobi.zenraria.ru.network.HttpRequestTask;
import mobi.zenraria.ru.serverapi.model.Notice;
import mobi.zenraria.ru.util.ChatbotClient;

public class SaveStatisticsRequest extends HttpRequestTask {

    public SaveStatisticsRequest(String body) {
        super();
        clientType = 1;
        setRequestMethod(1);
        // The body string is sent as given; no JSON is built or checked here.
        setBody(body);
        setUrl(ChatbotClient.getChatbotUri().toString() + "/api/saveStatistics");
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("Content-Type", "text/plain; charset=utf-8");
        setHeaders(params);
    }

    @Override
    protected Object parseResponse(InputStream inputStream, int responseCode) {
        return readResponse(inputStream, responseCode);
    }

    /**
     * Returns null without reading the stream, so no Notice is produced here.
     */
    protected Notice readResponse(InputStream inputStream, int responseCode) {
        return null;
    }

}

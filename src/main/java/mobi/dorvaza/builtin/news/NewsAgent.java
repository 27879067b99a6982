/*
 * Answers a news command with one bubble per news group from the backend's /news endpoint. Each
 * bubble gets a scrollable item list and a spoken summary. onCommand checks for a network
 * connection and either sets an error payload or calls sendResult with a null response and request
 * code 0. onRequestResponse turns the request's Topic tokens into topic ids, fetches and parses
 * the JSON, and builds the bubbles. The item list travels as a parcelable extra under "ITEMS",
 * which createListAdapter reads back to build a NewsListAdapter.
 */
package mobi.dorvaza.builtin.news;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.Token;
import mobi.dorvaza.base.content.Utterance;
import mobi.dorvaza.format.ApiRequest;
import mobi.dorvaza.client.AssistantAgent;
import mobi.dorvaza.client.content.Bubble;
import mobi.dorvaza.client.content.BubbleListAdapter;
import mobi.dorvaza.client.model.RemoteModel;
import mobi.zenraria.game.android.ru.R;

import org.json.JSONArray;

/**
 * Новости
 */
public class NewsAgent extends AssistantAgent {

    /**
     * Parses each Topic token's value into News.Topic objects; it is created once per agent and
     * reused for every request.
     */
    private TopicParser topicParser;

    public NewsAgent() {
        topicParser = new TopicParser();
    }


    @Override
    protected void onCommand(Request request) {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the request ends with an error text
        // instead of going on.
        if(connMgr.getActiveNetworkInfo() == null) {
            request.setPayload((Object) request.getContext(this).getString(R.string.bubble_error_network));
        }
        else {
            sendResult(request, null, 0);
        }
    }

    @Override
    protected void onRequestResponse(Request request, Response response, int requestCode) {
        Context context = request.getContext(this);
        // Several Topic tokens are allowed; every one is parsed and their topics are merged into
        // one list.
        List<Token> topicTokens = request.getTokens().findAll("Topic");

        ArrayList<News.Topic> topics = new ArrayList<News.Topic>();
        // This is the Locale.toString form, e.g. "ru_RU". A topic passes the filter below only
        // with an empty or missing locale or this exact string, so a topic tagged "ru" is dropped
        // on a "ru_RU" device.
        String locale = context.getResources().getConfiguration().locale.toString();

        for(Token topicToken : topicTokens) {
            List<News.Topic> parsedList = topicParser.parseTokenList(topicToken);
            for(News.Topic t : parsedList) {
                if(t.locale == null || t.locale.isEmpty() || t.locale.equals(locale)) {
                    topics.add(t);
                }
            }
        }
        List<?> ids = RemoteModel.extractIds(topics);

        Uri requestUri;
        // With no matching topics the request asks for all news in the locale rather than sending
        // an empty id list.
        if(ids.isEmpty()) {
            requestUri = ApiRequest.buildApiUri(this, "/news", "l", locale);
        }
        else {
            requestUri = ApiRequest.buildApiUri(this, "/news", "id", ids,
                    "l" , locale);
        }

        Intent newsBrowserIntent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The view intent carries no data; the same pending intent is attached to every news
        // bubble built below.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, newsBrowserIntent, 0);

        try {
            // Network, JSON and parse failures all land in the catch below and give the service
            // error text.
            JSONArray root = ApiRequest.fetchJsonArray(requestUri);
            ArrayList<News> newsArray = News.parseList(root);

            if(newsArray.isEmpty()) {
                request.setPayload((Object) getString(R.string.bubble_empty_result));
            }
            else {
                for(News news : newsArray) {
                    Bubble bubble = new Bubble(R.layout.bubble_news_list_container);
                    bubble.setPendingIntent(pendingIntent);
                    bubble.setViewText(R.id.news_name, news.name);
                    // The list intent carries the items under "ITEMS", and createListAdapter reads
                    // the same key, so both must change together.
                    bubble.createListIntent(android.R.id.list)
                            .putParcelableArrayListExtra("ITEMS", news.items);

                    StringBuilder speech = new StringBuilder();
                    // Only the first five titles are spoken, joined by ". ". With seven items the
                    // speech is titles 1 to 5 followed by ". " and the "more" phrase; with three
                    // items it is just the three titles.
                    for(int i = 0; i < 5 && i < news.items.size(); i++) {
                        if(speech.length() > 0) speech.append(". ");
                        speech.append(news.items.get(i).title);
                    }
                    if(news.items.size() > 5) {
                        speech.append(". ").append(context.getString(R.string.speech_news_more));
                    }
                    Utterance utterance = new Utterance(bubble, speech.toString());
                    request.setPayload(utterance);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            request.setPayload(context.getText(R.string.error_service));
        }
    }

    @Override
    protected BubbleListAdapter createListAdapter(Uri uri, Bundle params) {
        // These are the items put in the list intent's "ITEMS" extra in onRequestResponse.
        ArrayList<News.Item> items = params.getParcelableArrayList("ITEMS");
        return new NewsListAdapter(items);
    }

    public static class NewsListAdapter extends BubbleListAdapter {

        private ArrayList<News.Item> items;

        public NewsListAdapter(ArrayList<News.Item> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Bubble getBubble(int position) {
            // Bubbles are built fresh for each position, so getBubble and getNextBubble return the
            // same content.
            return getNextBubble(position);
        }

        @Override
        public Bubble getNextBubble(int position) {
            News.Item item = items.get(position);
            String title = item.title;
            // The click intent carries only the item's url as data, with no action set.
            Uri uri = Uri.parse(item.url);
            Bubble bubble = new Bubble(R.layout.itm_news);
            bubble.setViewText(R.id.news_title, title);
            bubble.setClickIntent(new Intent().setData(uri));
            return bubble;
        }
    }
}

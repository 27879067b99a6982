package mobi.dorvaza.builtin.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import mobi.dorvaza.client.model.RemoteModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named group of news items, as the news API lists them:
 * [{"name": ..., "items": [{"title": ..., "url": ...}]}].
 */
public class News {

    public final String name;
    public final ArrayList<Item> items;

    /**
     * The list is kept as given, not copied.
     */
    public News(String name, ArrayList<Item> items) {
        this.name = name;
        this.items = items;
    }

    /**
     * A missing or mistyped key throws JSONException and no list is returned. An empty array gives
     * an empty list.
     */
    public static ArrayList<News> parseList(JSONArray array) throws JSONException {
        ArrayList<News> list = new ArrayList<News>();
        for(int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            // Every group needs an items array, even an empty one.
            JSONArray jsItems = obj.getJSONArray("items");
            ArrayList<Item> items = new ArrayList<Item>();
            for(int j = 0; j < jsItems.length(); j++) {
                JSONObject jsItem = jsItems.getJSONObject(j);
                items.add(new Item(jsItem.getString("title"), jsItem.getString("url")));
            }
            list.add(new News(obj.getString("name"), items));
        }
        return list;
    }

    /**
     * One news item: its title and the link to the whole text.
     */
    public static class Item implements Parcelable {

        @SuppressWarnings("unchecked")
        public static final Parcelable.Creator<Item> CREATOR = new ItemCreator();

        public final String title;
        public final String url;

        public Item(String title, String url) {
            this.title = title;
            this.url = url;
        }

        /**
         * Reads the title then the URL, the order writeToParcel writes them.
         */
        public Item(Parcel in) {
            title = in.readString();
            url = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(url);
        }
    }

    /**
     * A news topic named in a phrase; a topic with a locale is meant only for that locale.
     */
    public static class Topic extends RemoteModel {

        public final String locale;

        public Topic(String id, String name, String locale) {
            super(id, name);
            this.locale = locale;
        }
    }
}

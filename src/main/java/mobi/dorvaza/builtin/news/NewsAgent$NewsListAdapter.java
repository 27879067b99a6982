package mobi.dorvaza.builtin.news;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import mobi.dorvaza.client.content.Bubble;
import mobi.dorvaza.client.content.BubbleListAdapter;
import mobi.zenraria.game.android.ru.R;

/**
 * Lists a news group's items, one bubble each. Tapping a bubble opens the item's url.
 */
public class NewsAgent$NewsListAdapter extends BubbleListAdapter {

        private ArrayList<News$Item> items;

        public NewsAgent$NewsListAdapter(ArrayList<News$Item> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Bubble getBubble(int position) {
            // Bubbles are built fresh each time, with no caching, so both calls give the same
            // result.
            return getNextBubble(position);
        }

        @Override
        public Bubble getNextBubble(int position) {
            News$Item item = items.get(position);
            String title = item.title;
            Uri uri = Uri.parse(item.url);
            Bubble bubble = new Bubble(R.layout.itm_news);
            bubble.setViewText(R.id.news_title, title);
            // The intent has data but no action or component, so the platform picks what handles
            // the url.
            bubble.setClickIntent(new Intent().setData(uri));
            return bubble;
        }
    }

/*
 * Adapts a list of WikiData into list bubbles that show the title and short text. Tapping a row
 * sends an itm_wiki command to WikiAgent with the title as content, which WikiAgent uses as the
 * page name to fetch. getBubble and getNextBubble build the same bubble.
 */
package mobi.dorvaza.builtin.wiki;

import java.util.ArrayList;

import mobi.dorvaza.client.content.Bubble;
import mobi.dorvaza.client.content.BubbleListAdapter;
import mobi.zenraria.game.android.ru.R;

public class WikiListAdapter extends BubbleListAdapter {

	private ArrayList<WikiData> items;
	
	public WikiListAdapter(ArrayList<WikiData> items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Bubble getBubble(int position) {
		return getNextBubble(position);
	}

	@Override
	public Bubble getNextBubble(int position) {
		WikiData item = items.get(position);
		Bubble bubble = new Bubble(R.layout.itm_wiki);
		bubble.setViewText(R.id.wiki_title, item.title);
		bubble.setViewText(R.id.wiki_text, item.text);
		bubble.buildClickRequest()
			.setContent(item.title)
			.setAction("mobi.dorvaza.intent.action.COMMAND")
			.setCommandId(R.id.itm_wiki)
			.setTarget(WikiAgent.class);
		return bubble;
	}
	
}

/*
 * Fills gift-pack rows from a cursor read through ItemDao, showing the available count, a free or
 * buy-for-price label and a new badge. newView inflates a row, optionally sizes it to an equal
 * share of a fixed total height, and attaches a GiftPackHolder whose click passes the row's pack
 * id to the listener. bindView then refreshes that holder for whichever cursor row the view is
 * reused for.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.database.ItemDao;

public class GiftPackAdapter extends CursorAdapter {
	/**
	 * Zero means rows keep the layout's own height; it is read only in newView, so it must be set
	 * before rows are created.
	 */
	private int totalHeight;
	/**
	 * Weak so the adapter does not keep the listener alive; it stays null when null is passed, and
	 * every holder shares this one reference.
	 */
	private WeakReference<GiftPackListener> listener;
	private LayoutInflater inflater;

	/**
	 * Задает общую высоту списка; она делится поровну между элементами.
	 */
	public void setTotalHeight(int totalHeight) {
		this.totalHeight = totalHeight;
	}

	public GiftPackAdapter(Context context, GiftPackListener listener) {
		// Starts with no cursor and auto-requery off; rows appear once a cursor is supplied
		// through the CursorAdapter API.
		super(context, null, false);
		inflater = LayoutInflater.from(context);
		if (listener != null) {
			this.listener = new WeakReference<GiftPackListener>(listener);
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// newView always sets the holder as the tag, so a recycled view already carries one and
		// only its contents change here.
		GiftPackHolder holder = (GiftPackHolder) view.getTag();
		// The holder keeps the pack id for its click handler, so a recycled row reports the pack
		// it shows now.
		holder.packId = ItemDao.readAlias(cursor);
		holder.availableText.setText(String.format(AssistantApplication.getAppContext().getString(R.string.label_gift_pack_available),
				ItemDao.readData(cursor)));
		int cost = ItemDao.readPrice(cursor);
		// A price of 0 shows the free label; any other value goes into the buy template, e.g. 50
		// is formatted into that string as "50".
		if (cost == 0) {
			holder.actionText.setText(R.string.shop_item_free);
		}
		else {
			holder.actionText.setText(String.format(AssistantApplication.getAppContext().getString(R.string.wallet_label_buy),
					String.valueOf(cost)));
		}
		// Значок «новое» показывается при значении 2.
		int badge = ItemDao.readBadge(cursor);
		holder.newBadge.setVisibility(badge == 2 ? View.VISIBLE : View.GONE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View rootView = inflater.inflate(R.layout.item_gift_pack, parent, false);
		if (totalHeight != 0) {
			AbsListView.LayoutParams parms = (AbsListView.LayoutParams) rootView.getLayoutParams();
			// Integer division drops leftover pixels, e.g. a total of 1000 over 3 rows gives each
			// row 333.
			parms.height = totalHeight / getCount();
			rootView.setLayoutParams(parms);
		}
		GiftPackHolder holder = new GiftPackHolder(this);
		holder.availableText = (TextView) rootView.findViewById(R.id.text_available);
		holder.actionText = (TextView) rootView.findViewById(R.id.btn_action_text);
		holder.newBadge = rootView.findViewById(R.id.badge_new);
		holder.actionButton = rootView.findViewById(R.id.btn_action);
		holder.listener = listener;
		holder.actionButton.setOnClickListener(holder);
		rootView.setTag(holder);
		return rootView;
	}
}

/*
 * Holds one gift-pack row's views and its current pack id, and serves as the click handler of the
 * row's action button, reporting that id to the listener.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class GiftPackHolder implements View.OnClickListener {
	public TextView availableText;
	public TextView actionText;
	public View newBadge;
	public View actionButton;
	public WeakReference<GiftPackListener> listener;
	public String packId;
	final GiftPackAdapter adapter;

	public GiftPackHolder(GiftPackAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// The weak reference may be missing or already cleared; in either case the click is
		// ignored.
		GiftPackListener itemListener = null;
		if (listener != null) {
			itemListener = listener.get();
		}
		if (itemListener != null) {
			itemListener.onTabSelected(packId);
		}
	}
}

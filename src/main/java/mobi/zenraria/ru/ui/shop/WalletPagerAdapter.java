/*
 * PagerAdapter that builds one plain view per offer. instantiateItem inflates item_wallet, forces
 * its width to pageWidth, and fills the title and description according to the offer's subtype. It
 * then tags the page with a WalletItemTag whose kind number and payload WalletFragment reads on
 * click. Pages are their own key objects, and getItemPosition returning POSITION_NONE makes the
 * pager rebuild every page after each setItems.
 */
package mobi.zenraria.ru.ui.shop;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.serverapi.model.item.ActionOffer;
import mobi.zenraria.ru.serverapi.model.item.LinkOffer;
import mobi.zenraria.ru.serverapi.model.item.OfferBase;
import mobi.zenraria.ru.serverapi.model.item.QuizOffer;
import mobi.zenraria.ru.serverapi.model.item.SurveyOffer;
import mobi.zenraria.ru.serverapi.model.item.TapjoyOffer;
import mobi.zenraria.ru.serverapi.offerwall.SocialType;

/**
 * The wallet's pages, one an offer; each page is tagged with a WalletItemTag of the offer's kind,
 * and a click on it goes to the wallet.
 */
class WalletPagerAdapter extends PagerAdapter {
	private final View.OnClickListener clickListener;
	private final int visiblePages;
	private final int pageWidth;
	private ArrayList<OfferBase> items = new ArrayList<OfferBase>();

	/**
	 * The FragmentManager is not kept; the WalletFragment is stored only as the click listener of
	 * every page.
	 */
	WalletPagerAdapter(FragmentManager fm, WalletFragment clickListener, int visiblePages, int pageWidth) {
		this.clickListener = clickListener;
		this.visiblePages = visiblePages;
		this.pageWidth = pageWidth;
	}

	void setItems(ArrayList<OfferBase> items) {
		// The list itself is kept, so changing it later needs another setItems or
		// notifyDataSetChanged.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public float getPageWidth(int position) {
		// For example, visiblePages 3 gives each page a third of the pager's width.
		return 1.f / visiblePages;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Every existing page counts as gone, so the pager destroys and re-instantiates them all
		// on a data change.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		OfferBase offer = items.get(position);
		View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_wallet, container, false);
		page.getLayoutParams().width = pageWidth;
		TextView title = (TextView) page.findViewById(R.id.text_title);
		TextView text = (TextView) page.findViewById(R.id.text_description);
		WalletItemTag tag;
		// The kinds of WalletFragment.onClick: 0 coin pack, 1 app to install (its link), 2..7 social
		// offers by their type, 8 the offer wall, 9 a survey.
		if (offer instanceof LinkOffer) {
			LinkOffer pack = (LinkOffer) offer;
			title.setText(pack.getTitle());
			text.setText(pack.getDescription());
			tag = new WalletItemTag(0, pack);
		} else if (offer instanceof ActionOffer) {
			ActionOffer action = (ActionOffer) offer;
			// The app's name stands as its link and its market link as its label (BillingViewRequest).
			title.setText(action.getLink());
			text.setText(action.getHint());
			// The payload here is the label string, not the offer object.
			tag = new WalletItemTag(1, action.getLabel());
		} else if (offer instanceof QuizOffer) {
			QuizOffer social = (QuizOffer) offer;
			title.setText(social.getLabel());
			text.setText(social.getHint());
			// SocialType.typeOf turns the label into the kind number.
			tag = new WalletItemTag(SocialType.typeOf(social.getLabel()), social);
		} else if (offer instanceof TapjoyOffer) {
			// Only the tag is set, so the page keeps the layout's own texts.
			tag = new WalletItemTag(8, offer);
		} else {
			// Every remaining offer is taken as a SurveyOffer, and only its name is filled in.
			SurveyOffer survey = (SurveyOffer) offer;
			title.setText(survey.getName());
			tag = new WalletItemTag(9, survey);
		}
		page.setTag(tag);
		page.setOnClickListener(clickListener);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

/*
 * Shows the current user's gift items as pages in a pager and picks which page to open first. With
 * ads enabled, a one-off network request is started and the loading state is shown. Otherwise the
 * gift layout is added as soon as the view is created. Each cursor passed to populate rebuilds the
 * alias-to-position map, selects a default page, hands the cursor to the pager adapter, jumps to a
 * page and restarts loader 1911 for the user's aliases. Activity results with request code 1365
 * are forwarded to the page fragment named in the result.
 */
package mobi.zenraria.ru.ui.shop;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.analytics.AnalyticsEvent;
import mobi.zenraria.ru.analytics.AnalyticsTracker;
import mobi.zenraria.ru.controller.CallCommands;
import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.database.ItemDao;
import mobi.zenraria.ru.serverapi.model.SaleStoreItem;
import mobi.zenraria.ru.util.QueryParams;

public class GiftsFragment extends BaseListFragment {
    /**
     * Held weakly so this fragment does not keep its listener alive, and every use checks for
     * null.
     */
    private WeakReference<GiftsListener> listenerRef;
    private ViewGroup container;
    private LayoutInflater inflater;
    private ViewGroup contentView;
    /**
     * Read from the "extra.position" argument. When true, populate jumps to selectedPage;
     * otherwise it jumps to alias, if one was given.
     */
    private boolean openAtPosition;
    /**
     * Default page computed by populate. It stays 0 until populate has seen at least one row.
     */
    private int selectedPage;
    private String alias;
    /**
     * Filled only by populate, so selectAlias finds nothing before the first data arrives.
     */
    private HashMap<String, Integer> positionByAlias = new HashMap<String, Integer>();

    /**
     * The isContentReady flag is stored under "extra.position" and is read back later as
     * openAtPosition. The listener is set only here, not in the arguments.
     */
    public static GiftsFragment newInstance(GiftsListener listener, boolean isContentReady, String alias) {
        GiftsFragment me = new GiftsFragment();
        Bundle args = new Bundle();
        args.putBoolean("extra.position", isContentReady);
        args.putString("extra.alias", alias);
        me.setArguments(args);
        me.listenerRef = new WeakReference<GiftsListener>(listener);
        return me;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that addGiftLayout can also run later, from onEmptyList.
        this.inflater = inflater;
        this.container = container;
        contentView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        // With ads enabled, the gift layout is added only through onEmptyList.
        boolean isGiftVisible = (!AssistantApplication.adsEnabled);

        if (isGiftVisible) {
            addGiftLayout();
        }

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are read here, so they must have been set through newInstance. A missing flag
        // counts as false.
        openAtPosition = getArguments().getBoolean("extra.position", false);
        alias = getArguments().getString("extra.alias");
        // Loading is shown only when ads are enabled, the same condition under which
        // loadFromNetwork sends a request.
        setLoadingVisible(AssistantApplication.adsEnabled);

        loadFromNetwork();

        // The listener is told the content is ready right after the request is started, before any
        // data has arrived.
        GiftsListener listener = null;
        if (listenerRef != null) {
            listener = listenerRef.get();
        }
        if (listener != null) {
            listener.onContentReady();
        }
    }

    @Override
    protected void loadFromNetwork() {
        // The request is issued only while requestAlias is null. Repeated calls therefore start no
        // second request as long as the returned alias stays stored.
        if (AssistantApplication.adsEnabled && requestAlias == null) {
            requestAlias = CallCommands.requestTextFlag(SessionManager.getInstance().getUserId(),
                    SessionManager.getInstance().getUserName(), resultReceiver);
        }
    }

    /**
     * Needs onCreateView to have run first, because it uses the saved inflater, container and
     * contentView. Example: pageWidth 600, sideMaxWidth 80 and spaceBetween 20 give a width of 600
     * + 2 × 60 = 720 px. The bottom margin is the buttons-height dimension truncated to whole
     * pixels, and the placement rules apply inside a RelativeLayout parent.
     */
    private void addGiftLayout() {
        View giftLayout = inflater.inflate(R.layout.item_gift, container, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.fragment_balance);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.width = pageWidth + 2 * (sideMaxWidth - spaceBetween);
        layoutParams.bottomMargin =
                (int) AssistantApplication.getAppContext().getResources().getDimension(R.dimen.home_activity_buttons_height);
        contentView.addView(giftLayout, layoutParams);
    }

    @Override
    protected void populate(Cursor cursor) {
        // Example: energies 5, 10, 8 with availability 0, 0, 2. freeMax ends at 10 (position 1),
        // while the available pick is position 2 with count 2, so selectedPage = 2. If all three
        // had availability 0, availableCount would stay 0 and selectedPage would fall back to 1.
        // Strict comparisons keep the first row on ties. An empty cursor leaves the map and
        // selectedPage as they were.
        int availableCount = 0;
        if (cursor != null) {
            if (cursor.moveToFirst() == true) {
                positionByAlias.clear();
                int position = 0;
                int firstFreeEnergy = -1;
                int firstFreePosition = 0;
                int freeMax = -1;
                // Select the highest-energy item still available, else the highest-energy item overall.
                do {
                    SaleStoreItem summary = ItemDao.readProductSummary(cursor);
                    positionByAlias.put(summary.getAlias(), position);

                    if (summary.getEnergy() > freeMax) {
                        freeMax = summary.getEnergy();
                        firstFreePosition = position;
                    }

                    if (summary.getEnergy() > firstFreeEnergy && summary.getItemsAvailable() > 0) {
                        availableCount = summary.getItemsAvailable();
                        firstFreeEnergy = summary.getEnergy();
                        selectedPage = position;
                    }
                    position++;
                } while (cursor.moveToNext() == true);

                if (availableCount == 0) {
                    selectedPage = firstFreePosition;
                }
            }
            ((DancePagerAdapter) pagerAdapter).swapCursor(2, cursor);
            // openAtPosition takes priority over alias, so both are never applied together.
            if (openAtPosition) {
                showSelectedPage();
            } else if (alias != null) {
                selectAlias(alias);
            }

            // The shared aliasList is cleared first, so loader 1911 always restarts with exactly
            // one alias, the user id.
            final Bundle params = new Bundle();
            aliasList.clear();
            aliasList.add(SessionManager.getInstance().getUserId());
            params.putStringArrayList("arg.ARG_ALIASES", aliasList);
            restartLoader(1911, params, this);
        }
    }

    /**
     * Uses the page chosen by the last populate, or 0 before any.
     */
    public void showSelectedPage() {
        pager.setCurrentItem(selectedPage);
    }

    /**
     * An unknown alias is ignored, leaving the pager where it is.
     */
    public void selectAlias(String alias) {
        Integer position = positionByAlias.get(alias);
        if (position != null) {
            pager.setCurrentItem(position);
        }
    }

    @Override
    protected String getQueryAlias() {
        return AssistantApplication.getAppContext().getString(R.string.gifts_label_title);
    }

    @Override
    protected QueryParams createQueryParams() {
        return ItemDao.queryType2ByParent(SessionManager.getInstance().getUserId());
    }

    @Override
    public void onStop() {
        // Logs the feature/open/gifts event with trackingValue every time the fragment stops, not
        // once per opening.
        super.onStop();
        AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent("feature", "open",
                "gifts", trackingValue));
    }

    @Override
    protected PagerAdapter createAdapter() {
        // Pages live in the child fragment manager, which is why onActivityResult has to route
        // results to them by hand.
        return new DancePagerAdapter(getChildFragmentManager(), visiblePages, pageWidthWithSides, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results with request code 1365 reach a page. The page is looked up by
        // the key in the EXTRA_NAME extra, and if no page matches, the result is dropped.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1365) {
                String actionCallName = data.getStringExtra("mobi.zenraria.ru.ui.EXTRA_NAME");
                Fragment f = ((DancePagerAdapter) pagerAdapter).getFragmentByKey(actionCallName);
                if (f != null) {
                    f.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }


    /**
     * Returns null when no listener was given or it has been collected.
     */
    public GiftsListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    @Override
    protected void onEmptyList() {
        addGiftLayout();
        hideLoading();
    }
}

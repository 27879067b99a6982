/*
 * Shows shop items in a pager and drives in-app purchases for them. In populate, items are read
 * from a cursor: each alias's page position is recorded, Google in-app product ids are gathered
 * for a price lookup task, and a loader is restarted. The fetched prices are written back to the
 * item table. A purchase request passes through an agreement dialog when the stored profile is not
 * enabled, then sends a buy-intent request. onPurchaseResult matches the reply by payload and
 * launches the billing screen, whose signed result goes to runTask; the later verification reply
 * notifies the listener and the buying page.
 */
package mobi.zenraria.ru.ui.shop;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.analytics.AnalyticsEvent;
import mobi.zenraria.ru.analytics.AnalyticsTracker;
import mobi.zenraria.ru.analytics.RemoteAnalytics;
import mobi.zenraria.ru.controller.CallCommands;
import mobi.zenraria.ru.controller.SettingsCommands;
import mobi.zenraria.ru.database.ItemDao;
import mobi.zenraria.ru.database.ProfileTable;
import mobi.zenraria.ru.serverapi.model.PlainStoreItem;
import mobi.zenraria.ru.serverapi.model.Promotion;
import mobi.zenraria.ru.serverapi.model.PurchaseInfo;
import mobi.zenraria.ru.serverapi.model.Stats;
import mobi.zenraria.ru.util.Prefs;
import mobi.zenraria.ru.util.QueryParams;
import mobi.zenraria.ru.util.TraceLog;

public class ShopFragment extends BillingFragment implements PurchaseListener {
    /**
     * Set from each purchase request that supplies a callback and held weakly; the dialog
     * callback, activity results and purchase replies use it to update the buying page.
     */
    WeakReference<LoadingCallbacks> purchaseCallback;
    private WeakReference<ShopListener> listener;
    /**
     * Rebuilt from the cursor in populate; selectAlias ignores aliases missing from it.
     */
    private HashMap<String, Integer> aliasPositions = new HashMap<String, Integer>();
    private String alias;
    /**
     * Built on the first purchase that needs agreement and then reused, together with the profile
     * and item it was built with.
     */
    private ToggleListener errorDialog;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PreferenceListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static ShopFragment newInstance(ShopListener listener, String arg) {
        ShopFragment fragment = new ShopFragment();
        Bundle args = new Bundle();
        args.putString("extra.alias", arg);
        fragment.setArguments(args);
        // The listener lives only in this field, not in the arguments bundle, so a fragment
        // restored from its arguments has none and getListener returns null.
        fragment.listener = new WeakReference<ShopListener>(listener);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        alias = getArguments().getString("extra.alias");
        // Loading is shown before the time check, which may skip the request, and the listener
        // hears onShopReady at once rather than when items arrive.
        setLoadingVisible(true);
        loadFromNetwork();
        ShopListener l = null;
        if (listener != null)
            l = listener.get();
        if (l != null)
            l.onShopReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        android.content.SharedPreferences prefs = Prefs.getGenericPrefs();
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        android.content.SharedPreferences prefs = Prefs.getGenericPrefs();
        prefs.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    public ShopListener getListener() {
        return listener != null ? listener.get() : null;
    }

    @Override
    protected void loadFromNetwork() {
        TraceLog.debug(32);
        // Request again only if the last update is more than 30 minutes away
        if (requestAlias == null && Math.abs(System.currentTimeMillis() - AssistantApplication.getLastTimestamp()) > 1000* 60*30) {
            requestAlias = CallCommands.requestFlag(resultReceiver);
        }
    }

    @Override
    protected void populate(Cursor cursor) {
        if (cursor != null) {
            ArrayList<String> inApps = new ArrayList<String>();
            // With an empty cursor the old alias positions are kept, even though the adapter still
            // receives the empty cursor.
            if (cursor.moveToFirst()) {
                aliasPositions.clear();
                int position = 0;
                do {
                    PlainStoreItem item = ItemDao.readProductDetails(cursor);
                    // Positions count rows from zero, so the third row maps its alias to page 2;
                    // if an alias repeats, the later row's position wins.
                    aliasPositions.put(item.getAlias(), position);
                    position++;
                    // Only items whose in-app method is exactly "GOOGLE" go to the price lookup.
                    if (item.getInAppMethod() != null && TextUtils.equals(item.getInAppMethod(), "GOOGLE")) {
                        inApps.add(item.getProductId());
                    }
                } while (cursor.moveToNext());
            }
            ((DancePagerAdapter)pagerAdapter).swapCursor(0, cursor);
            // While purchaseTask is non-null, no further lookup starts, so product ids from later
            // cursors are not priced here.
            if (inApps.size() > 0 && purchaseTask == null) {
                purchaseTask = new AliasInfoTask(this, inApps);
                purchaseTask.execute();
            }
            // The alias from the arguments is selected again on every cursor delivered, not only
            // on the first.
            if (alias != null)
                selectAlias(alias);
            Bundle args = new Bundle();
            args.putStringArrayList("arg.ARG_ALIASES", aliasList);
            restartLoader(1911, args, this);
        }
    }

    @Override
    protected void onItemsLoaded(HashMap<String, String> prices) {
        // Each price is stored on the item with that product id; ids with no matching row are
        // skipped.
        for (String productId : prices.keySet()) {
            PlainStoreItem item = ItemDao.queryByProductId(productId);
            if (item != null) {
                item.setInappPrice(prices.get(productId));
                ItemDao.insertProduct(item);
            }
        }
    }

    @Override
    protected void loadItems() {
        // Before isReady the pager is not refreshed.
        if (isReady())
            pagerAdapter.notifyDataSetChanged();
    }

    public void selectAlias(String alias) {
        Integer position = aliasPositions.get(alias);
        // An unknown alias leaves the current page unchanged.
        if (position != null) {
            pager.setCurrentItem(position);
        }
    }

    public void selectItem(String alias) {
        selectAlias(alias);
    }

    @Override
    protected String getQueryAlias() {
        Context context = AssistantApplication.getAppContext();
        return context.getString(R.string.shop_label_title);
    }

    @Override
    protected QueryParams createQueryParams() {
        return ItemDao.queryShopItems();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The "open" event is sent on every stop, so each time the fragment stops it is counted
        // again.
        AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent("feature", "open", "shop", trackingValue));
    }

    @Override
    protected PagerAdapter createAdapter() {
        return new DancePagerAdapter(getChildFragmentManager(), visiblePages, pageWidthWithSides, this);
    }

    @Override
    public void onPurchaseRequested(PlainStoreItem item, LoadingCallbacks callback) {
        // A null callback keeps the earlier reference, so a later cancel or failure still reaches
        // the earlier page.
        if (callback != null)
            purchaseCallback = new WeakReference<LoadingCallbacks>(callback);
        RemoteAnalytics.getInstance().sendEvent(item.getDisplayName(), item.getInappPrice());
        Promotion store = ProfileTable.getProfile();
        // Without an enabled profile the purchase waits on the agreement dialog, whose
        // confirmation enables and saves the profile and then calls startPurchase.
        if (!store.isEnabled()) {
            if (errorDialog == null) {
                errorDialog = new ErrorDialogCallback(this, store, item);
            }
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (fm != null)
                AgreementDialog.newInstance(errorDialog).show(fm,
                        "mobi.zenraria.ru.ui.fragments.ERROR_DIALOG_TAG" + System.currentTimeMillis());
        } else {
            startPurchase(item);
        }
    }

    void startPurchase(PlainStoreItem item) {
        RemoteAnalytics.getInstance().sendEvent(item.getDisplayName(), item.getInappPrice());
        // The returned id is kept in payload so that onPurchaseResult can recognise the buy-intent
        // reply.
        payload = SettingsCommands.requestIntegerText(item.getInAppId(), item.getProductId(), resultReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TraceLog.debug(262144, "onActivityResult", requestCode, resultCode);

        // Request code 1003 matches the billing screen launched in onPurchaseResult, and runTask
        // is called only when both purchase extras are present.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1003:
                    if (data != null && data.hasExtra("INAPP_PURCHASE_DATA")
                            && data.hasExtra("INAPP_DATA_SIGNATURE"))
                        runTask(data.getStringExtra("INAPP_PURCHASE_DATA"),
                                data.getStringExtra("INAPP_DATA_SIGNATURE"));
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 1003:
                    // A cancelled billing screen only frees the buying page; no other state is
                    // reset.
                    LoadingCallbacks callback = purchaseCallback != null ? purchaseCallback.get() : null;
                    if (callback != null)
                        callback.setBusy(false);
                    break;
            }
        }
    }

    @Override
    public void onPurchaseResult(String payload, Object value) {
        // Results are routed by payload: this.payload marks the buy-intent reply, this.verifyRequestId the
        // purchase confirmation, anything else goes to the base class.
        if (TextUtils.equals(payload, this.payload)) {
            PurchaseInfo buyIntent = (PurchaseInfo)value;
            String itemSku = buyIntent.getProductId();
            // Without a product id or a billing connection, the reply is dropped and the page's
            // busy state is left as it is.
            if (itemSku != null && billingConnection != null) {
                PendingIntent pendingIntent = billingConnection.getBuyIntent(itemSku, buyIntent.getSignature());
                try {
                    Activity activity = getActivity();
                    // Both the pending intent and an attached activity are needed to launch the
                    // billing screen; if either is missing, the page is told the purchase failed.
                    if (pendingIntent != null && activity != null) {
                        activity.startIntentSenderForResult(
                                pendingIntent.getIntentSender(), 1003, new Intent(), 0, 0, 0);
                    } else if (purchaseCallback != null && purchaseCallback.get() != null) {
                        // Billing refused the purchase: the item's page says so.
                        purchaseCallback.get().onActionFailed(true);
                    }
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        } else if (TextUtils.equals(payload, this.verifyRequestId)) {
            ShopListener l = getListener();
            LoadingCallbacks callback = purchaseCallback != null ? purchaseCallback.get() : null;
            // Page callbacks run only when a listener is present. A non-null Stats counts as
            // success, while a null one sets the page busy instead of marking it purchased.
            if (l != null) {
                Stats stats = (Stats)value;
                if (stats != null) {
                    l.onPurchaseSucceeded();
                    if (callback != null)
                        callback.onPurchased();
                } else if (callback != null) {
                    callback.setBusy(true);
                }
            }
            // The pager is refreshed after every verification reply, with or without a listener.
            pagerAdapter.notifyDataSetChanged();
        } else {
            super.onPurchaseResult(payload, value);
        }
    }
}

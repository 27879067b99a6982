/*
 * Shows one store item as a shop page, reading the item, position, width and download info from
 * its arguments. It picks a layout by category and device, then fills the buttons with one of
 * three binders (updateSuitItemButton, bindPurchasableItem, bindPackItem); onItemChanged and
 * download progress rerun the same binders. Clicks and callbacks send CallCommands requests
 * through the parent fragment's resultReceiver and keep the returned ids in fields.
 * onRequestResult and onRequestError match replies against those ids to notify parent listeners
 * and leave the busy state. Loaders 4660 and 4661, started in onActivityCreated, fill the tablet
 * gift pack list or find the single interactive child item. Create it through newInstance, because
 * onCreate reads the item back from the arguments before onCreateView uses it.
 */
package mobi.zenraria.ru.ui.shop;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.analytics.AnalyticsEvent;
import mobi.zenraria.ru.analytics.AnalyticsTracker;
import mobi.zenraria.ru.controller.CallCommands;
import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.database.ItemDao;
import mobi.zenraria.ru.serverapi.model.BaseItem;
import mobi.zenraria.ru.serverapi.model.PlainStoreItem;
import mobi.zenraria.ru.serverapi.model.Reward;
import mobi.zenraria.ru.serverapi.model.SaleStoreItem;
import mobi.zenraria.ru.serverapi.model.Section;
import mobi.zenraria.ru.serverapi.model.StoreItem;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.AppFonts;
import mobi.zenraria.ru.util.CursorUtils;
import mobi.zenraria.ru.util.LoadErrorListener;
import mobi.zenraria.ru.util.Prefs;
import mobi.zenraria.ru.util.QueryParams;
import mobi.zenraria.ru.util.SizeUtils;
import mobi.zenraria.ru.util.TraceLog;
import mobi.zenraria.ru.view.SaleBadgeView;

public class ShopItemFragment extends BaseShopFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>, GiftPackListener, LoadingCallbacks, LoadErrorListener {

    private TextView progressButtonText;
    private TextView availableText;
    private TextView energyAvailableText;
    /**
     * Id returned by requestTextC in handleItemAction for category 1. onRequestResult compares
     * incoming ids with it to pass the String result to the shop listener.
     */
    private String buyRequestId;
    /** Request id of a coin purchase (PurchaseClickListener, PurchaseOptionClickListener). */
    String purchaseRequest;
    /**
     * Id of the category 2 pair request from handleItemAction. Its result is read as a Reward and
     * handed to the gifts listener.
     */
    private String itemRequestId;
    /**
     * Width from the arguments, applied to the root layout params. On the tablet gift layout, half
     * of it also goes to the gift item.
     */
    private int itemWidth;

    private ViewGroup actionButton;
    private View leftButton;
    private View rightButton;
    private TextView leftText;
    private ImageView leftIcon;

    TextView actionText;
    ImageView actionIcon;

    private ViewGroup rootView;
    private ViewGroup buttonsContainer;

    private ImageView imageView;
    private TextView titleView;
    TextView descriptionView;
    private View downloadProgressView;
    private View progressView;
    private ProgressBar progressBar;
    private TextView progressText;
    ListView listView;

    /**
     * Held weakly, so the page does not keep the listener reachable, and get() may return null
     * once it is collected; only newInstance sets it.
     */
    WeakReference<PurchaseListener> callbackRef;
    /**
     * Created only for the tablet category 2 layout in onActivityCreated; loader 4660 supplies its
     * cursor.
     */
    GiftPackAdapter giftsAdapter;

    private View loadingView;

    /**
     * Single child row loaded by loader 4661 for category 1. It stays null until that load finds
     * exactly one row, and while null updateSuitItemButton hides the right button.
     */
    PlainStoreItem interactiveItem;
    /**
     * Id of the latest interactive request, set by onActivityResult, onTabSelected and the buy
     * listener. It is cleared when its result or error arrives, so the same id no longer matches.
     */
    String interactiveRequestId;
    /**
     * Read in updateSuitItemButton: when true and the interactive item is bought, the right button
     * gives way to the ready icon.
     */
    boolean interactionDone;

    /**
     * The callback is not put in the bundle and lives only in callbackRef. Everything else goes
     * into the arguments, whose keys must match the ones onCreate reads.
     */
    public static ShopItemFragment newInstance(StoreItem item, int position, int width, DownloadItemInfo downloadInfo, PurchaseListener callback) {
        ShopItemFragment fragment = new ShopItemFragment();
        Bundle args = new Bundle();
        args.putSerializable("mobi.zenraria.ru.ui.fragments.EXTRA_ITEM", item);
        args.putInt("mobi.zenraria.ru.ui.fragments.EXTRA_WIDTH", width);
        args.putInt("mobi.zenraria.ru.ui.fragments.EXTRA_POSITION", position);
        args.putSerializable("mobi.zenraria.ru.ui.fragments.EXTRA_DOWNLOAD_INFO", downloadInfo);
        fragment.setArguments(args);
        fragment.callbackRef = new WeakReference<PurchaseListener>(callback);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        this.item = (StoreItem) args.getSerializable("mobi.zenraria.ru.ui.fragments.EXTRA_ITEM");
        position = args.getInt("mobi.zenraria.ru.ui.fragments.EXTRA_POSITION");
        itemWidth = args.getInt("mobi.zenraria.ru.ui.fragments.EXTRA_WIDTH");
        downloadInfo = (DownloadItemInfo) args.getSerializable("mobi.zenraria.ru.ui.fragments.EXTRA_DOWNLOAD_INFO");
        // Arguments may hold no download info; an empty DownloadItemInfo lets later code read its
        // fields.
        if (downloadInfo == null) {
            downloadInfo = new DownloadItemInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on onCreate having set this.item. The category decides both the layout and which
        // binder runs at the end.
        StoreItem item = (StoreItem) this.item;
        // Tablets show category 2 as a page holding a gift pack list beside the item; every other
        // case uses the single item layout.
        if (AssistantApplication.isTablet() && item.getCategory() == 2) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_gifts_tablet, container, false);
            rootView.addOnLayoutChangeListener(new TabletLayoutChangeListener(this));
            listView = (ListView) rootView.findViewById(R.id.list);
            loadingView = rootView.findViewById(R.id.packs_loading);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootView.findViewById(R.id.tablet_container).getLayoutParams();
            lp.width = itemWidth;
            rootView.setLayoutParams(lp);

            RelativeLayout.LayoutParams gp = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.giftItem).getLayoutParams();
            // Example: an itemWidth of 800 gives the gift item a width of 400.
            gp.width = itemWidth / 2;
            rootView.findViewById(R.id.giftItem).setLayoutParams(gp);

            rootView.findViewById(R.id.bg_frame).setVisibility(View.GONE);
        } else {
            rootView = (ViewGroup) inflater.inflate(R.layout.item_shop, container, false);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootView.findViewById(R.id.container).getLayoutParams();
            lp.width = itemWidth;
            rootView.setLayoutParams(lp);
        }

        // The buttons stub must get its layout before inflate(): two buttons for category 2, suit
        // buttons for category 1, one button otherwise. The extra stubs add the available, energy
        // and experience views that the binders fill.
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.stub_buttons);
        if (item.getCategory() == 2) {
            stub.setLayoutResource(R.layout.item_shop_two_buttons);
            ((ViewStub) rootView.findViewById(R.id.stub_available)).inflate();
            ((ViewStub) rootView.findViewById(R.id.stub_energy)).inflate();
        } else if (item.getCategory() == 1) {
            stub.setLayoutResource(R.layout.item_shop_suit_buttons);
            ((ViewStub) rootView.findViewById(R.id.stub_exp)).inflate();
        } else {
            stub.setLayoutResource(R.layout.item_shop_one_button);
        }

        stub.inflate();
        buttonsContainer = (ViewGroup) rootView.findViewById(R.id.shop_buttons);
        rightButton = rootView.findViewById(R.id.btn_right);
        // For tablet category 2 the right button is hidden and set to null; that null is what
        // makes bindPackItem skip wiring it.
        if (AssistantApplication.isTablet() &&  item.getCategory() == 2) {
            rightButton.setVisibility(View.GONE);
            rightButton = null;
        }

        availableText = (TextView) rootView.findViewById(R.id.text_available);
        energyAvailableText = (TextView) rootView.findViewById(R.id.text_energy_available);
        titleView = (TextView) rootView.findViewById(R.id.text_title);
        titleView.setText(item.getName());

        descriptionView = (TextView) rootView.findViewById(R.id.text_description);
        descriptionView.setText(item.getDescription());

        rootView.findViewById(R.id.more_description).setOnClickListener(new DescriptionToggleListener(this));

        actionButton = (ViewGroup) rootView.findViewById(R.id.btn_action);
        // Only some button layouts hold an action button, so for the others actionIcon and
        // actionText stay null.
        if (actionButton != null) {
            actionIcon = (ImageView) actionButton.findViewById(R.id.btn_action_icon);
            actionText = (TextView) actionButton.findViewById(R.id.btn_action_text);
        }
        leftButton = rootView.findViewById(R.id.btn_left);
        if (leftButton != null) {
            leftText = (TextView) leftButton.findViewById(R.id.btn_left_text);
            leftIcon = (ImageView) leftButton.findViewById(R.id.btn_left_icon);
        }
        if (rightButton != null) {
            TextView rightText = (TextView) rightButton.findViewById(R.id.btn_right_text);
            if (rightText != null) {
                rightText.setTypeface(AppFonts.getTitleFont());
            }
        }
        if (!AssistantApplication.isJellyBeanOrLater()) {
            titleView.setTypeface(AppFonts.getTitleFont());
            descriptionView.setTypeface(AppFonts.getTextFont());
            if (actionText != null) {
                actionText.setTypeface(AppFonts.getTitleFont());
            }
            if (leftText != null) {
                leftText.setTypeface(AppFonts.getTitleFont());
            }
        }
        // Both progress views start hidden; the binders, setLoading and onDownloadProgress show
        // them when needed.
        downloadProgressView = rootView.findViewById(R.id.progress_download);
        downloadProgressView.setVisibility(View.GONE);
        progressView = rootView.findViewById(R.id.progress);
        progressView.setVisibility(View.GONE);
        progressButtonText = (TextView) rootView.findViewById(R.id.btn_progress_text);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        progressText = (TextView) rootView.findViewById(R.id.text_progress);

        // The binder runs before imageView is looked up; the image itself is loaded later, in
        // onActivityCreated.
        if (item.getCategory() == 1) {
            updateSuitItemButton((PlainStoreItem) item);
        } else if (item.getCategory() == 0) {
            bindPurchasableItem((PlainStoreItem) item);
        } else if (item.getCategory() == 2){
            bindPackItem((SaleStoreItem) item);
        }
        imageView = (ImageView) rootView.findViewById(R.id.image);
        return rootView;
    }

    /**
     * Fills the category 2 page: badges by state, then either the download progress or the button
     * row, and in both cases the available and energy counts. It is called from onCreateView,
     * onItemChanged and onDownloadProgress once a download ends. For that reason the button branch
     * sets its visibilities and listeners explicitly.
     */
    private void bindPackItem(SaleStoreItem item) {
        switch (item.getState()) {
            case 1: {
                SaleBadgeView saleBadgeMaleView = (SaleBadgeView) rootView.findViewById(R.id.badge_sale);
                saleBadgeMaleView.setVisibility(View.VISIBLE);
                int priceOld = item.getPriceOld();
                // With no old price (0), the badge shows the current price twice. For example, old
                // 0 and price 50 gives 50 and 50, while old 80 and price 50 gives 80 and 50.
                saleBadgeMaleView.setPrices(String.valueOf(priceOld == 0 ? item.getPrice() : priceOld), String.valueOf(item.getPrice()));
                break;
            }
            case 2: {
                rootView.findViewById(R.id.badge_new).setVisibility(View.VISIBLE);
                break;
            }
        }
        if (item.isHit()) {
            rootView.findViewById(R.id.badge_hit).setVisibility(View.VISIBLE);
        }

        // While a download runs, the text shows downloaded and total sizes formatted by SizeUtils,
        // and the button row is hidden.
        if (downloadInfo != null && downloadInfo.isDownloading) {
            progressText.setText(String.format(AssistantApplication.getAppContext().getString(R.string.splash_download),
                    SizeUtils.formatSize(downloadInfo.downloadedSize), SizeUtils.formatSize(downloadInfo.totalSize)));

            downloadProgressView.setVisibility(View.VISIBLE);
            buttonsContainer.setVisibility(View.GONE);

        } else {
            // A status of 200 gives the left button the get label and gift icon; any other status
            // gives the deliver variant.
            if (downloadInfo != null && downloadInfo.status == 200) {
                leftText.setText(R.string.label_get);
                leftIcon.setImageResource(R.drawable.ic_gift);
            } else {
                leftText.setText(R.string.label_deliver);
                leftIcon.setImageResource(R.drawable.ic_delivery_icon);
            }

            progressView.setVisibility(View.GONE);
            // With nothing available, the left button gets the disabled background and loses its
            // listener. A rebind after the count drops to 0 therefore also disarms it.
            if (item.getItemsAvailable() > 0) {
                leftButton.setBackgroundResource(R.drawable.btn_wallet_pink_selector);
                leftButton.setOnClickListener(new ProductLoadClickListener(this, item));
            } else {
                leftButton.setBackgroundResource(R.drawable.btn_present_disabled);
                leftButton.setOnClickListener(null);
            }

            if (rightButton != null) {
                rightButton.setOnClickListener(new GiftPacksClickListener(this, item));
                rightButton.setVisibility(View.VISIBLE);
            }

            buttonsContainer.setVisibility(View.VISIBLE);
        }

        // Set outside the branches, so the counts stay current during a download too.
        availableText.setText(String.valueOf(item.getItemsAvailable()));
        energyAvailableText.setText("+" + String.valueOf(item.getEnergy()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 1365) {
            setLoading(true);
            // The parent fragment must be a BaseFragment; its resultReceiver delivers the reply to
            // this page.
            interactiveRequestId = CallCommands.requestTextBoolean(data.getStringExtra("mobi.zenraria.ru.ui.EXTRA_ALIAS"), true, ((BaseFragment) getParentFragment()).resultReceiver);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fills the category 0 page. A bought item gets a voice toggle, while an unbought one gets a
     * buy button whose look depends on the purchase method.
     */
    private void bindPurchasableItem(PlainStoreItem item) {
        progressView.setVisibility(View.GONE);
        View inappProgress =  rootView.findViewById(R.id.inapp_progress);
        View playButton  = rootView.findViewById(R.id.btn_play);
        playButton.setVisibility(View.VISIBLE);
        if (item.isPurchased()) {
            actionButton.setVisibility(View.VISIBLE);
            // The label and icon offer the opposite of the current speech setting: turn off while
            // enabled, turn on while disabled.
            if (Prefs.isSpeechEnabled()) {
                actionButton.setBackgroundResource(R.drawable.btn_shop_purchased);
                actionIcon.setImageResource(R.drawable.ic_shop_turn_off);
                actionText.setText(R.string.shop_item_voice_off);
            } else {
                actionButton.setBackgroundResource(R.drawable.btn_shop_purchased);
                actionIcon.setImageResource(R.drawable.ic_shop_turn_on);
                actionText.setText(R.string.shop_item_voice_on);
            }
            actionButton.setOnClickListener(new VoiceToggleClickListener(this));
        } else {
            // A Google purchase without a price string yet shows a spinner instead of the button;
            // a later bind that sees the price shows the button.
            if (TextUtils.equals("GOOGLE", item.getInAppMethod()) && TextUtils.isEmpty(item.getInappPrice())) {
                actionButton.setVisibility(View.GONE);
                inappProgress.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.VISIBLE);
                inappProgress.setVisibility(View.GONE);
                actionButton.setOnClickListener(new PurchaseOptionClickListener(this, item));
                // Google purchases show the store price string; other methods show the item's own
                // price in the buy label.
                if (TextUtils.equals("GOOGLE", item.getInAppMethod())) {
                    actionButton.setBackgroundResource(R.drawable.btn_wallet_sky_selector);
                    actionText.setText(item.getInappPrice());
                } else {
                    actionButton.setBackgroundResource(R.drawable.btn_wallet_lime_selector);
                    actionText.setText(String.format(getString(R.string.shop_item_btn_buy, item.getPrice())));
                }
                actionIcon.setImageResource(R.drawable.ic_wallet_item_bag);
            }
        }
        // The play button is visible and wired in every state of this page.
        playButton.setOnClickListener(new SelectionClickListener(this, item));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        StoreItem item = (StoreItem) this.item;
        if (AssistantApplication.isTablet() && item.getCategory() == 2) {
            giftsAdapter = new GiftPackAdapter(getActivity(), this);
            listView.setAdapter(giftsAdapter);
            Bundle args = new Bundle();
            args.putString("arg.parent_alias", item.getAlias());
            initLoader(4660, args, this);
            // The packs spinner stays up until onLoadFinished hands the cursor to the adapter.
            setPacksLoading(true);
        } else if (item.getCategory() == 1) {
            Bundle args = new Bundle();
            args.putString("arg.parent_alias", item.getAlias());
            initLoader(4661, args, this);
        }
        ((BaseFragment) getParentFragment()).getImageLoader().display(((StoreItem) this.item).getThumb(), imageView, R.color.divider_bubble_light);
    }


    /**
     * Fills the category 1 page: the left button covers buying or dressing up, and the right
     * button covers the interactive item, driven by interactiveItem and interactionDone.
     * onItemChanged reruns it, so it resets the progress, state and badge views before choosing.
     */
    private void updateSuitItemButton(PlainStoreItem item) {
        TraceLog.debug(32, "updateSuitItemButton " + item.getAlias());
        // Badges are shown only for an item not yet bought.
        if (!item.isPurchased()) {
            switch (item.getState()) {
                case 1: {
                    SaleBadgeView saleBadgeMaleView = (SaleBadgeView) rootView.findViewById(R.id.badge_sale);
                    saleBadgeMaleView.setVisibility(View.VISIBLE);
                    int priceOld = item.getPriceOld();
                    saleBadgeMaleView.setPrices(String.valueOf(priceOld == 0 ? item.getPrice() : priceOld), String.valueOf(item.getPrice()));
                    break;
                }
                case 2: {
                    rootView.findViewById(R.id.badge_new).setVisibility(View.VISIBLE);
                    break;
                }
            }
            if (item.isHit()) {
                rootView.findViewById(R.id.badge_hit).setVisibility(View.VISIBLE);
            }
        } else {
            // The page refreshed after the purchase drops the badges it showed before.
            rootView.findViewById(R.id.badge_sale).setVisibility(View.GONE);
            rootView.findViewById(R.id.badge_new).setVisibility(View.GONE);
            rootView.findViewById(R.id.badge_hit).setVisibility(View.GONE);
        }

        // Starts from the plain button state; the branches below show again the progress or state
        // views they need.
        progressView.setVisibility(View.GONE);
        downloadProgressView.setVisibility(View.GONE);
        buttonsContainer.setVisibility(View.VISIBLE);
        ImageView stateView = (ImageView) rootView.findViewById(R.id.state);
        if (stateView != null) {
            stateView.setVisibility(View.GONE);
        }
        if (item.getSortOrder() != 0) {
        }
        rootView.findViewById(R.id.item_exp).setVisibility(View.GONE);

        if (item.isPurchased()) {
            // owned is true when the item's title equals the session's user id. An owned item
            // hides the left button and shows the state icon, while any other item gets the
            // dress-up button.
            final boolean owned =  item.getTitle().equals(SessionManager.getInstance().getUserId());
            if (downloadInfo != null && downloadInfo.isDownloading) {
                progressText.setText(String.format(AssistantApplication.getAppContext().getString(R.string.splash_download),
                        SizeUtils.formatSize(downloadInfo.downloadedSize), SizeUtils.formatSize(downloadInfo.totalSize)));
                downloadProgressView.setVisibility(View.VISIBLE);
                buttonsContainer.setVisibility(View.GONE);
            } else {
                if (owned) {
                    if (stateView != null) {
                        stateView.setVisibility(View.VISIBLE);
                    }
                    leftButton.setVisibility(View.GONE);
                } else {
                    leftButton.setBackgroundResource(R.drawable.btn_shop_purchased);
                    leftIcon.setVisibility(View.VISIBLE);
                    leftIcon.setImageResource(R.drawable.ic_shop_hang);
                    leftText.setText(R.string.shop_item_dress_up);
                    leftButton.setVisibility(View.VISIBLE);

                    leftButton.setOnClickListener(new DownloadClickListener(this, item));
                }
                ImageView rightIcon = (ImageView) rootView.findViewById(R.id.btn_right_icon);
                TextView rightText = (TextView) rootView.findViewById(R.id.btn_right_text);
                ImageView interactiveReady = (ImageView) rootView.findViewById(R.id.interactive_ready);
                // Right button cases: a bought interactive item with interactionDone shows the
                // ready icon, clickable only when owned. Bought but not done shows the download
                // button when owned and the ready icon otherwise. Not bought shows the buy button
                // with its price, and no interactive item hides the button.
                if (interactiveItem != null && interactiveItem.isPurchased()) {
                    TraceLog.debug(32, "interaction purchased");
                    if (interactionDone) {
                        rightButton.setVisibility(View.GONE);
                        interactiveReady.setVisibility(View.VISIBLE);
                        if (owned) {
                            interactiveReady.setOnClickListener(new ShopActionClickListener(this));
                        }
                    } else if (owned) {
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setBackgroundResource(R.drawable.btn_wallet_lime_selector);
                        rightIcon.setImageResource(R.drawable.icon_download);
                        rightText.setText(R.string.shop_item_download_interactive);
                        rightButton.setOnClickListener(new ShopItemDownloadListener(this, item));
                    } else {
                        rightButton.setVisibility(View.GONE);
                        interactiveReady.setVisibility(View.VISIBLE);
                    }
                } else {
                    TraceLog.debug(32, "interaction not purchased");
                    if (interactiveItem != null) {
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setBackgroundResource(R.drawable.btn_wallet_lime_selector);
                        rightIcon.setImageResource(R.drawable.icon_buy_interactive);
                        rightText.setText(String.format(getString(R.string.shop_item_buy_interactive, interactiveItem.getPrice())));
                        rightButton.setOnClickListener(new ShopItemInteractiveBuyListener(this));
                    } else {
                        TraceLog.debug(32, "interaction not found");
                        rightButton.setVisibility(View.GONE);
                    }
                }
           }
        } else {
            // Not bought: only the left buy button shows. Price 0 gives the free label, and price
            // 30 gives the buy label formatted with 30.
            leftButton.setVisibility(View.VISIBLE);

            rightButton.setVisibility(View.GONE);
            leftButton.setBackgroundResource(R.drawable.btn_wallet_lime_selector);
            leftIcon.setImageResource(R.drawable.ic_wallet_item_bag);
            if (item.getPrice() == 0) {
                leftText.setText(R.string.shop_item_free);
            } else {
                leftText.setText(String.format(getString(R.string.shop_item_btn_buy, item.getPrice())));
            }

            leftButton.setOnClickListener(new PurchaseClickListener(this, item));
        }
    }
    /**
     * Swaps the button row for the progress view with the purchase-in-progress text, and back. The
     * purchase and interactive request paths call it with true before sending and with false on
     * their result or error.
     */
    void setLoading(boolean loading) {
        TraceLog.debug(32, "setLoading " + loading);
        buttonsContainer.setVisibility(loading ? View.GONE : View.VISIBLE);
        progressButtonText.setText(R.string.label_purchase_in_progress);
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * loadingView exists only in the tablet gifts layout, hence the null check.
     */
    private void setPacksLoading(boolean loading) {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void handleItemAction(BaseItem item) {
        switch (((StoreItem) item).getCategory()) {
            case 1: {
                progressDialog.show();
                buyRequestId = CallCommands.requestTextC(item.getTitle(), ((BaseFragment) getParentFragment()).resultReceiver);
                break;
            }
            case 2: {
                progressDialog.show();
                itemRequestId = CallCommands.requestTextPair(((StoreItem) item).getAlias(), ((SaleStoreItem) item).getAnimationType(),
                        ((BaseFragment) getParentFragment()).resultReceiver);
                break;
            }
            case 4: {
                // Assumes the parent is a ShopFragment; the listener may be null.
                ShopListener listener = ((ShopFragment) getParentFragment()).getListener();
                if (listener != null) {
                    listener.onActionItemSelected();
                }
                break;
            }
        }
    }

    @Override
    protected void onDownloadProgress(DownloadItemInfo itemInfo) {
        downloadInfo = itemInfo;
        rootView.findViewById(R.id.progress).setVisibility(View.GONE);
        downloadProgressView.setVisibility(itemInfo.isDownloading ? View.VISIBLE : View.GONE);
        StoreItem item = (StoreItem) this.item;
        if (!itemInfo.isDownloading) {
            if (this.item instanceof PlainStoreItem && item.getCategory() == 1) {
                new AnimationsCheckTask(this).execute(new Void[0]);
            } else if (this.item instanceof SaleStoreItem && item.getCategory() == 2) {
                bindPackItem((SaleStoreItem) this.item);
            }
        } else {
            buttonsContainer.setVisibility(View.GONE);

            // Example: a totalSize of 2000 and a downloadedSize of 500 fill a quarter of the bar.
            progressBar.setMax(itemInfo.totalSize);
            progressBar.setProgress(itemInfo.downloadedSize);
            progressText.setText(String.format(AssistantApplication.getAppContext().getString(R.string.splash_download),
                    SizeUtils.formatSize(itemInfo.downloadedSize), SizeUtils.formatSize(itemInfo.totalSize)));
        }
    }

    @Override
    public void onRequestResult(String requestId, Object result) {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The String result goes to the shop listener together with the alias of its first child
        // item from ItemDao, or null when there is none. The product analytics event is tracked
        // only when a listener exists.
        if (TextUtils.equals(requestId, buyRequestId)) {
            String speech = (String) result;
            if (speech != null) {
                ShopListener listener = ((ShopFragment) getParentFragment()).getListener();
                PlainStoreItem item = ItemDao.queryFirstChildByParent(speech);
                if (listener != null) {
                    listener.onItemPurchased(speech, item != null ? item.getAlias() : null);
                    final AnalyticsEvent event = new AnalyticsEvent("product", SessionManager.getInstance().getUserId());
                    AnalyticsTracker.getInstance().trackEvent(event);
                }
            }
        } else if (TextUtils.equals(requestId, itemRequestId)) {
            // Assumes the parent is a GiftsFragment; the result is read as a Reward, whose title
            // and count go to the listener.
            GiftsListener listener = ((GiftsFragment) getParentFragment()).getListener();
            if (listener != null) {
                Reward reward = (Reward) result;
                listener.onGiftSelected(reward.getTitle(), reward.getCount());
            }
        } else if (TextUtils.equals(requestId, purchaseRequest)) {
            // The purchase went through; the page leaves its "purchase in progress" state.
            purchaseRequest = null;
            setLoading(false);
        } else if (TextUtils.equals(requestId, interactiveRequestId)) {
            interactiveRequestId = null;
            setLoading(false);
            ShopListener listener = null;
            // The parent type is checked here, so a parent that is not a ShopFragment just skips
            // the listener.
            if (getParentFragment() instanceof ShopFragment) {
                listener = ((ShopFragment) getParentFragment()).getListener();
            }
            if (listener != null) {
                Section section = (Section) result;
                listener.onInteractiveConnected();
            }
        }
    }

    @Override
    public boolean onRequestError(String requestId, AppException e) {
        boolean processed = false;
        // Only interactive request errors are handled here; others return false so the caller can
        // deal with them. A failed coin purchase leaves its "purchase in progress" state first.
        if (TextUtils.equals(requestId, purchaseRequest)) {
            purchaseRequest = null;
            setLoading(false);
        }
        if (TextUtils.equals(requestId, interactiveRequestId)) {
            interactiveRequestId = null;
            setLoading(false);
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Only for interactive requests does the base class decide whether the error counts as
            // handled.
            processed = super.onRequestError(requestId, e);
        }
        return processed;
    }

    @Override
    public void onItemChanged(BaseItem item) {
        this.item = item;
        StoreItem si = (StoreItem) item;
        if (si.getCategory() == 1) {
            updateSuitItemButton((PlainStoreItem) si);
        } else if (si.getCategory() == 0) {
            bindPurchasableItem((PlainStoreItem) si);
        } else if (si.getCategory() == 2){
            bindPackItem((SaleStoreItem) si);
        }
    }

    @Override
    public void onTabSelected(String alias) {
        setLoading(true);
        interactiveRequestId = CallCommands.requestTextBoolean(alias, true, ((BaseFragment) getParentFragment()).resultReceiver);
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        TraceLog.debug(32, "onCreateLoader: ", id, this);
        QueryParams params = null;
        android.support.v4.content.Loader<Cursor> loader = null;
        try {

            if (id == 4660) {
                params = ItemDao.queryType3ByParent(args.getString("arg.parent_alias"));
            } else if (id == 4661) {
                params = ItemDao.queryType4ByParent(args.getString("arg.parent_alias"));
            }
            TraceLog.debug(32, "queryParams=", params);
            loader = CursorUtils.createQueryLoader(getActivity(), params, this);
            TraceLog.debug(32, "loader = ", loader);
        } catch (AppException e) {
            TraceLog.logException(32, e);
        } catch (Exception e) {
            TraceLog.logException(32, e);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
        // For 4660 the adapter takes the cursor and the spinner hides. For 4661 exactly one row is
        // required: it becomes interactiveItem and AnimationsCheckTask runs. Zero or several rows
        // are logged as an error and leave interactiveItem unchanged.
        if (loader.getId() == 4660) {
            giftsAdapter.changeCursor(data);
            setPacksLoading(false);
        } else if (loader.getId() == 4661) {
            if (data.getCount() == 1 && data.moveToFirst()) {
                interactiveItem = ItemDao.readProductDetails(data);
                new AnimationsCheckTask(this).execute(new Void[0]);
            } else {
                TraceLog.error(256, "Wrong number (" + data.getCount() + ") of animations");
            }
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
    }

    @Override
    public void onLoadError(int loaderId, AppException e) {

    }

    @Override
    public void setBusy(boolean busy) {
        setLoading(busy);
    }

    /**
     * The purchase went through: the page leaves its busy state and shows the item as bought.
     */
    @Override
    public void onPurchased() {
        setLoading(false);
        // Passing the current item to onItemChanged reruns the category binder, so the buttons
        // follow the item's current fields.
        onItemChanged(item);
    }

    @Override
    public void onLoadingFinished() {
        setLoading(false);
    }

    @Override
    public void onActionFailed(boolean userError) {
        setLoading(false);
        if (userError) {
            ErrorDialog dialog = ErrorDialog.newInstance(getString(R.string.error_title_common),
                    AssistantApplication.getAppContext().getString(R.string.error_message_part_action_not_performed), false, null);
            dialog.setCancelable(false);
            dialog.show(getChildFragmentManager(), String.valueOf(System.currentTimeMillis()));
        }
    }

}

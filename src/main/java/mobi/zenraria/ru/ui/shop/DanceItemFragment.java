/*
 * One pager page for a single dance: title, image, play button, status view and download progress.
 * Arguments carry the dance, position, width and download info, and onCreate copies them into
 * inherited fields. bindDance builds the view and chooses the play button's action from the
 * dance's order index, the current energy and a rollout gate. Download progress and request
 * replies later update the same view. downloadKey links the requests that the status view and lock
 * listeners submit to the replies handled at the end of the class.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.dance.RolloutGate;
import mobi.zenraria.ru.serverapi.model.BaseItem;
import mobi.zenraria.ru.serverapi.model.Dance;
import mobi.zenraria.ru.serverapi.model.PriceTier;
import mobi.zenraria.ru.ui.IntentFactory;
import mobi.zenraria.ru.ui.views.DanceMetroListener;
import mobi.zenraria.ru.ui.views.DanceMetroView;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.AppUtils2;
import mobi.zenraria.ru.util.EnergyUtils;

public class DanceItemFragment extends BaseShopFragment {
    /**
     * Page width in pixels, handed down by the adapter and applied to the layout in onCreateView.
     */
    private int width;

    private DanceMetroView metroView;

    private ImageView image;

    private ViewGroup itemView;

    public static DanceItemFragment newInstance(Dance dance, int position, int width, DownloadItemInfo info) {
        DanceItemFragment fragment = new DanceItemFragment();
        Bundle args = new Bundle();
        // The dance and download info travel as Serializable, so both must stay serializable for
        // the fragment to be recreated.
        args.putSerializable("mobi.zenraria.ru.ui.fragments.EXTRA_ITEM", dance);
        args.putInt("mobi.zenraria.ru.ui.fragments.EXTRA_WIDTH", width);
        args.putInt("mobi.zenraria.ru.ui.fragments.EXTRA_POSITION", position);
        args.putSerializable("mobi.zenraria.ru.ui.fragments.EXTRA_DOWNLOAD_INFO", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        item = (Dance) args.getSerializable("mobi.zenraria.ru.ui.fragments.EXTRA_ITEM");
        position = args.getInt("mobi.zenraria.ru.ui.fragments.EXTRA_POSITION");
        width = args.getInt("mobi.zenraria.ru.ui.fragments.EXTRA_WIDTH");
        // downloadInfo may be null when there is no entry for this dance's title in the shared
        // download map.
        downloadInfo = (DownloadItemInfo) args.getSerializable("mobi.zenraria.ru.ui.fragments.EXTRA_DOWNLOAD_INFO");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        itemView = (ViewGroup) inflater.inflate(R.layout.item_dance, container, false);
        // The params are taken from the inner container view, given the page width, and then set
        // on the root view.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemView.findViewById(R.id.container).getLayoutParams();
        lp.width = width;
        itemView.setLayoutParams(lp);

        image = (ImageView) itemView.findViewById(R.id.image);
        bindDance((Dance) item);
        return itemView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The play button is rebound on every resume because energy and the gate are read at bind
        // time and may have changed while the page was hidden.
        bindPlayButton((Dance) item);
        if (metroView != null) {
            metroView.updateMotivation();
        }
    }

    private void bindPlayButton(Dance dance) {
        ImageView btnPlay = (ImageView) itemView.findViewById(R.id.btn_play);
        // An order index of 0 selects the locked button, which starts a download request. Any
        // other value selects the price tier at index minus one.
        if (dance.getOrderIndex() == 0) {
            btnPlay.setImageResource(R.drawable.ef_button_play_dance_lock);
            btnPlay.setOnClickListener(new DanceLockClickListener(this));
        } else {
            // Example: with an order index of 3, the cost is read from tiers.get(2). The index
            // must not exceed the tier count.
            int energyCost = ((PriceTier) dance.getTiers().get(dance.getOrderIndex() - 1)).getEnergy();
            // Both conditions are needed for the purchase action. With a cost of 5 and energy of
            // 3, or with the gate disabled, the gift button is shown instead.
            if (energyCost <= EnergyUtils.getEnergy() && RolloutGate.getInstance().isEnabled()) {
                btnPlay.setImageResource(R.drawable.btn_shop_play);
                btnPlay.setOnClickListener(new DancePurchaseClickListener(this, dance));
            } else {
                btnPlay.setImageResource(R.drawable.btn_play_gift);
                btnPlay.setOnClickListener(new DanceGiftClickListener(this));
            }
        }
        // Forced visible here, so a downloading state must hide it again afterwards, which
        // bindDance does next.
        btnPlay.setVisibility(View.VISIBLE);
    }

    private void bindDance(Dance dance) {
        TextView tv = (TextView) itemView.findViewById(R.id.text_title);
        tv.setText(dance.getName());
        bindPlayButton(dance);

        View progress = itemView.findViewById(R.id.progress);
        metroView = (DanceMetroView) itemView.findViewById(R.id.status_dance);
        // While a download is running, only the download progress stays visible. The status view
        // gets no listener in this branch.
        if (downloadInfo != null && downloadInfo.isDownloading) {
            itemView.findViewById(R.id.progress_download).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.btn_play).setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            metroView.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.GONE);
            itemView.findViewById(R.id.progress_download).setVisibility(View.GONE);
            metroView.setVisibility(View.VISIBLE);
            // Download progress is reflected through the status view only when no download is
            // running.
            metroView.updateProgress(dance);
            DanceMetroListener danceListener = new DanceDownloadListener(this, dance);
            // Added to the inherited listeners list on each bind, so rebinding after a reply or
            // setItem adds another entry.
            listeners.add(danceListener);
            metroView.setDanceMetroListener(danceListener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseFragment) getParentFragment()).getImageLoader().display(((Dance) item).getSku(), image, R.color.divider_bubble_light);
    }

    /**
     * Swaps the status view and the spinner. One of them is always visible, never both.
     */
    void setLoading(boolean loading) {
        itemView.findViewById(R.id.status_dance).setVisibility(loading ? View.GONE : View.VISIBLE);
        itemView.findViewById(R.id.progress).setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public BaseItem getItem() {
        return item;
    }

    @Override
    protected void handleItemAction(BaseItem item) {
        // Assumes an order index of at least 1. The tier is the same one bindPlayButton priced.
        Dance dance = (Dance) item;
        int orderIndex = dance.getOrderIndex() - 1;
        PriceTier danceTier = (PriceTier) dance.getTiers().get(orderIndex);
        int energyCost = danceTier.getEnergy();
        // Energy is checked again at action time, since it may have dropped since binding.
        // Example: energy 10 and cost 4 deduct 4, leaving 6, before the dance activity starts.
        // Energy 3 shows the low-energy alert and deducts nothing.
        if (energyCost <= EnergyUtils.getEnergy()) {
            // update current energy amount
            EnergyUtils.addEnergy(-danceTier.getEnergy());
            Intent intent = IntentFactory.createDanceIntent(dance, orderIndex);
            startActivity(intent);
        } else {
            String title = getString(R.string.low_energy_title);
            showAlert(title);
        }
    }

    @Override
    public void setItem(BaseItem item) {
        // Called by the adapter when a page is kept across a data change, so the view is rebound
        // to the fresh row.
        this.item = item;
        bindDance((Dance) this.item);
    }

    @Override
    protected void onDownloadProgress(DownloadItemInfo info) {
        // Stored so a later bindDance reflects the same downloading state.
        this.downloadInfo = info;
        itemView.findViewById(R.id.progress_download).setVisibility(info.isDownloading ? View.VISIBLE : View.GONE);
        if (info.isDownloading) {
            itemView.findViewById(R.id.btn_play).setVisibility(View.GONE);
            itemView.findViewById(R.id.status_dance).setVisibility(View.GONE);
            ProgressBar pb = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            // Example: 1048576 of 4194304 bytes sets the bar to a quarter. The localized text gets
            // both sizes as formatted by AppUtils2.formatSize.
            pb.setMax(info.totalSize);
            pb.setProgress(info.downloadedSize);
            TextView tv = (TextView) itemView.findViewById(R.id.text_progress);
            Context c = AssistantApplication.getAppContext();
            tv.setText(String.format(c.getString(R.string.splash_download), AppUtils2.formatSize(info.downloadedSize), AppUtils2.formatSize(info.totalSize)));
        } else {
            // The finished state restores the status view and the play button. Download progress
            // is hidden by the line above.
            itemView.findViewById(R.id.status_dance).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Key of the most recent submitted request. Only replies carrying this key are acted on, and a
     * newer submission replaces it.
     */
    String downloadKey;

    @Override
    public boolean onRequestError(String requestKey, AppException error) {
        // Errors for other keys return false and skip the base handling, so they are left to other
        // handlers.
        if (TextUtils.equals(requestKey, downloadKey)) {
            setLoading(false);
            return super.onRequestError(requestKey, error);
        }
        return false;
    }

    @Override
    public void onRequestFinished(String requestKey, Object params) {
        try {
            // Any exception from dismissing is swallowed, so a dialog that is absent or not
            // showing does not block the update below.
            progressDialog.dismiss();
        } catch (Exception e) {
            // ignore
        }

        // A matching reply with non-null params is expected to carry an Integer, the new order
        // index. Rebinding then updates the play button and the status view.
        if (TextUtils.equals(requestKey, downloadKey) && params != null) {
            ((Dance) item).setOrderIndex(((Integer) params).intValue());
            bindDance((Dance) item);
        }
    }
}

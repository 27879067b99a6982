package mobi.zenraria.ru.ui.shop;

import android.app.PendingIntent;
import android.os.AsyncTask;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.serverapi.model.BaseItem;
import mobi.zenraria.ru.serverapi.model.SaleStoreItem;
import mobi.zenraria.ru.ui.IntentFactory;
import mobi.zenraria.ru.util.ArtifactChecker;
import mobi.zenraria.ru.util.TraceLog;

/**
 * Makes an item's artifacts of the given types ready: when they are all on the device the page
 * runs the item's action; otherwise the download step (DownloadTask) starts the download service.
 */
class ItemDownloadTask extends AsyncTask<Void, Void, Integer> {

    final BaseShopFragment hostFragment;
    final BaseItem item;
    final boolean runActionWhenReady;
    final int[] downloadOptions;
    /** The artifacts' alias: a gift's animation type, else the item's title. */
    final String aliases;

    ItemDownloadTask(BaseShopFragment hostFragment, BaseItem item, boolean runActionWhenReady, int... artifactTypes) {
        this.hostFragment = hostFragment;
        this.item = item;
        this.runActionWhenReady = runActionWhenReady;
        this.downloadOptions = artifactTypes;
        this.aliases = item instanceof SaleStoreItem ? ((SaleStoreItem) item).getAnimationType() : item.getTitle();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // The check runs off the UI thread; only the status number crosses back.
        return ArtifactChecker.checkArtifacts(aliases, downloadOptions).getStatus();
    }

    /**
     * Status 0: all present; 1: to download; 2: already queued; 3, 4, 5: connection error, no
     * artifacts known, no storage.
     */
    @Override
    protected void onPostExecute(Integer status) {
        TraceLog.debug(2097152, "item artifacts", aliases, status);
        // The page may have left its activity during the check; then nothing is run or shown.
        if (hostFragment.getActivity() == null) {
            return;
        }
        if (status == 0) {
            // With runActionWhenReady false, a complete set of artifacts leads to no action.
            if (runActionWhenReady) {
                hostFragment.handleItemAction(item);
            }
        } else if (status == 1 || status == 2) {
            // Request code 0 with FLAG_UPDATE_CURRENT: every call shares one PendingIntent for the
            // home screen, updated in place.
            PendingIntent pendingIntent = PendingIntent.getActivity(AssistantApplication.getAppContext(), 0,
                    IntentFactory.createHomeIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
            new DownloadTask(this, pendingIntent).execute();
        } else {
            // Only status 3 gets the connection message; 4, 5 and any other code get the generic
            // one.
            hostFragment.showAlert(hostFragment.getString(status == 3
                    ? R.string.error_message_connection_error : R.string.error_message_part_action_not_performed));
        }
    }
}

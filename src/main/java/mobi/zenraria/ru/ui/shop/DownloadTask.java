/*
 * Starts a download for an ItemDownloadTask's item off the main thread while the host fragment's
 * progress dialog is shown. The background step passes the owner's aliases, item title and
 * download options to DownloadHelper.startDownload. It then tells the host's parent-fragment
 * listener that a purchase began, picking the parent type from the item: Dance, SaleStoreItem, or
 * otherwise ShopFragment. After a one-second pause, onPostExecute dismisses the dialog.
 */
package mobi.zenraria.ru.ui.shop;

import android.app.PendingIntent;
import android.os.AsyncTask;

import mobi.zenraria.ru.download.internal.DownloadHelper;
import mobi.zenraria.ru.download.internal.DownloaderService;
import mobi.zenraria.ru.serverapi.model.Dance;
import mobi.zenraria.ru.serverapi.model.SaleStoreItem;

class DownloadTask extends AsyncTask<Void, Void, Void> {
    final ItemDownloadTask owner;
    final PendingIntent pendingIntent;

    DownloadTask(ItemDownloadTask owner, PendingIntent pendingintent) {
        super();
        this.owner = owner;
        pendingIntent = pendingintent;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return downloadInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        hideProgress(result);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before the background step, so the dialog is showing before the
        // download starts.
        owner.hostFragment.progressDialog.show();
    }

    protected void hideProgress(Void void1) {
        owner.hostFragment.progressDialog.dismiss();
    }

    protected Void downloadInBackground(Void... avoid) {
        {
            DownloadHelper.startDownload(owner.hostFragment.getActivity(), pendingIntent, DownloaderService.class, owner.aliases, owner.item.getTitle(), owner.downloadOptions);
            if(owner.item instanceof Dance) {
                // Each cast of getParentFragment follows the item's type, so the host must sit
                // inside the matching parent fragment or the cast throws.
                DanceContainerListener bundlesListener = ((DanceContainerFragment)owner.hostFragment.getParentFragment()).getListener();
                if(bundlesListener != null)
                    bundlesListener.onPurchaseRequested();
            } else
            if(owner.item instanceof SaleStoreItem) {
                GiftsListener giftsListener = ((GiftsFragment)owner.hostFragment.getParentFragment()).getListener();
                if(giftsListener != null)
                    giftsListener.onPurchaseRequested();
            } else {
                ShopListener itemsListener = ((ShopFragment)owner.hostFragment.getParentFragment()).getListener();
                if(itemsListener != null)
                    itemsListener.onPurchaseStarted();
            }
        }
        try {
            // Keeps the dialog up for about a second after the start call. An interrupt only
            // prints its trace, and the task still finishes and dismisses the dialog.
            Thread.sleep(1000L);
        }
        catch(InterruptedException interruptedexception) {
            interruptedexception.printStackTrace();
        }
        return null;
    }
}

package mobi.zenraria.ru.ui.shop;

import android.app.PendingIntent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import mobi.zenraria.ru.download.internal.DownloadStarter;
import mobi.zenraria.ru.download.internal.DownloaderService;
import mobi.zenraria.ru.serverapi.model.Bundle2;
import mobi.zenraria.ru.serverapi.model.SaleStoreItem;

/**
 * Shows the host's progress dialog, starts the download off the main thread, notifies the parent
 * list's listener, then dismisses the dialog.
 */
class DownloadTask extends AsyncTask<Void, Void, Void> {
    final DownloadClickListener fragment;
    final PendingIntent pendingIntent;

    DownloadTask(DownloadClickListener listener, PendingIntent pendingintent) {
        super();
        fragment = listener;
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
        // Runs on the main thread before the background work, so the dialog is visible for at
        // least the one-second sleep below.
        fragment.owner.hostFragment.progressDialog.show();
    }

    protected void hideProgress(Void void1) {
        fragment.owner.hostFragment.progressDialog.dismiss();
    }

    protected Void downloadInBackground(Void... avoid) {
        try {
            DownloadStarter.startDownload(fragment.owner.hostFragment.getActivity(), pendingIntent, DownloaderService.class, fragment.owner.aliases, fragment.owner.item.getDownloadAlias(), fragment.owner.downloadOptions);
            // The item's runtime type picks the parent fragment cast; a parent of another type
            // would throw ClassCastException here, on the background thread.
            if(fragment.owner.item instanceof Bundle2) {
                BundlesListener bundlesListener = ((BundlesFragment)fragment.owner.hostFragment.getParentFragment()).getListener();
                if(bundlesListener != null)
                    bundlesListener.onPurchaseRequested();
            } else
            if(fragment.owner.item instanceof SaleStoreItem) {
                GiftsListener giftsListener = ((GiftsFragment)fragment.owner.hostFragment.getParentFragment()).getListener();
                if(giftsListener != null)
                    giftsListener.onPurchaseRequested();
            } else {
                ItemsListener itemsListener = ((ItemsFragment)fragment.owner.hostFragment.getParentFragment()).getListener();
                if(itemsListener != null)
                    itemsListener.onPurchaseRequested();
            }
        }
        catch(PackageManager.NameNotFoundException namenotfoundexception) {
            namenotfoundexception.printStackTrace();
        }
        try {
            // Keeps the progress dialog up for at least a second after the download request, even
            // when starting it returned at once.
            Thread.sleep(1000L);
        }
        catch(InterruptedException interruptedexception) {
            interruptedexception.printStackTrace();
        }
        return null;
    }
}

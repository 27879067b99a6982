package mobi.zenraria.ru.ui.shop;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.network.FileDownloadRequest;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.TraceLog;

class ApkDownloadTask extends AsyncTask<String, Void, Void> {
    volatile boolean cancelled;
    final DownloadProgressDialogFragment fragment;
    private FileDownloadRequest downloader;

    ApkDownloadTask(DownloadProgressDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(String... params) {
        return downloadApk(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onDownloadFinished(aVoid);
    }

    protected Void downloadApk(String... params) {
        TraceLog.trace(128, new Object[0]);

        String url = params[0];
        String destFileName = Environment.getExternalStorageDirectory() + "/" +
                AssistantApplication.getAppPackage() + ".apk";

        downloader = new FileDownloadRequest(url, null, destFileName, false);
        try {
            File apk = (File) downloader.call();
            ApkDownloadCallback callback = (fragment.callbackRef != null) ? fragment.callbackRef.get() : null;
            if (callback != null) {
                if (cancelled) {
                    callback.onDownloadCancelled();
                } else {
                    callback.onDownloadSuccess(apk);
                }
            }
        } catch (AppException ex) {
            TraceLog.logException(128, ex, new Object[0]);
            ApkDownloadCallback callback = (fragment.callbackRef != null) ? fragment.callbackRef.get() : null;
            if (callback != null) {
                if (cancelled) {
                    callback.onDownloadCancelled();
                } else {
                    callback.onDownloadError(ex);
                }
            }
        }
        return null;
    }

    protected void onDownloadFinished(Void result) {
        if (fragment.isAdded() && !fragment.isDetached()) {
            fragment.dismiss();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        cancelled = true;
        if (downloader != null) {
            downloader.cancel();
        }
    }
}

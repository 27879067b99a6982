/*
 * Downloads an APK on a background thread into a file on external storage named after the app
 * package. Back on the UI thread, it dismisses the owning progress dialog and reports the result
 * to the dialog's weakly held callback. The apk and error fields carry the outcome from the
 * background step to onPostExecute, and a failed download sets only error. The fragment can stop
 * the download through cancelDownload.
 */
package mobi.zenraria.ru.ui.shop;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.network.FileDownloadRequest;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.TraceLog;

class ApkDownloadTask extends AsyncTask<String, Void, Void> {
    /**
     * Set when onCancelled runs; the fragment reads it so it does not cancel an already cancelled
     * task.
     */
    volatile boolean cancelled;
    final DownloadProgressDialogFragment fragment;
    /**
     * Assigned on the background thread and read on the UI thread by the cancel paths, so it is
     * volatile; it stays null until downloadApk starts.
     */
    private volatile FileDownloadRequest downloader;
    private File apk;
    private AppException error;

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
        // For package com.example.app the path ends in "/com.example.app.apk", so each download
        // overwrites the same file.
        String destFileName = Environment.getExternalStorageDirectory() + "/" +
                AssistantApplication.getAppPackage() + ".apk";

        downloader = new FileDownloadRequest(url, null, destFileName, false);
        try {
            apk = downloader.call();
        } catch (AppException ex) {
            TraceLog.logException(128, ex, new Object[0]);
            // The error is kept rather than rethrown so onDownloadFinished can route it to
            // onDownloadError; apk stays null in this case.
            error = ex;
        }
        return null;
    }

    /** Back on the UI thread: closes the progress and hands the file or the error to the callback. */
    protected void onDownloadFinished(Void result) {
        // Dismissing is skipped once the fragment is no longer attached.
        if (fragment.isAdded() && !fragment.isDetached()) {
            fragment.dismiss();
        }
        // If the weakly held callback has been collected, the result is dropped silently.
        ApkDownloadCallback callback = (fragment.callbackRef != null) ? fragment.callbackRef.get() : null;
        if (callback != null) {
            if (error != null) {
                callback.onDownloadError(error);
            } else {
                callback.onDownloadSuccess(apk);
            }
        }
    }

    /** Cancels the task and stops its download now: onCancelled only runs once the download has returned. */
    void cancelDownload() {
        // cancel(false) does not interrupt the worker thread, so the download is stopped through
        // the downloader itself.
        cancel(false);
        if (downloader != null) {
            downloader.cancel();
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

/*
 * Shows an indeterminate progress dialog that the user cannot dismiss while an ApkDownloadTask,
 * started in onCreate, fetches the URL passed in the arguments. The task reads this fragment's
 * callback when it finishes and dismisses the dialog. onDestroy stops a download that is still
 * running. Instances should come from newInstance, because it sets both the URL argument and the
 * callback.
 */
package mobi.zenraria.ru.ui.shop;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.lang.ref.WeakReference;

import mobi.zenraria.game.android.ru.R;

public class DownloadProgressDialogFragment extends DialogFragment {
    /**
     * This is not stored in the arguments, so a fragment that the system re-creates has it null
     * and reports nothing.
     */
    WeakReference<ApkDownloadCallback> callbackRef;
    private ApkDownloadTask downloadTask;

    public static DownloadProgressDialogFragment newInstance(ApkDownloadCallback callback, String url) {
        DownloadProgressDialogFragment df = new DownloadProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("arg.apk_url", url);
        df.setArguments(args);
        df.callbackRef = new WeakReference<ApkDownloadCallback>(callback);
        return df;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.progressLoading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String apkUrl = getArguments().getString("arg.apk_url");
        // Starting here runs one download per fragment instance, so a re-created fragment starts a
        // new one.
        downloadTask = new ApkDownloadTask(this);
        downloadTask.execute(apkUrl);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ApkDownloadCallback callback = (callbackRef != null) ? callbackRef.get() : null;
        if (callback != null) {
            callback.onDownloadCancelled();
        }
    }

    @Override
    public void onDestroy() {
        if (downloadTask != null) {
            // Both the task's own flag and the AsyncTask state are checked, so a task that is
            // already cancelled is left alone.
            if (!(downloadTask.cancelled || downloadTask.isCancelled())) {
                downloadTask.cancelDownload();
            }
        }
        super.onDestroy();
    }
}

package mobi.zenraria.ru.ui.shop;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;

import mobi.zenraria.ru.imageloader.ImageViewLoader;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.DetachableCommandResultReceiver;
import mobi.zenraria.ru.util.ErrorReporter;
import mobi.zenraria.ru.util.LogSink;

/**
 * Base of the app's fragments: owns the result receiver that the commands of the fragment reply
 * to, an image loader, and loader helpers.
 *
 * A success reply is handed along onRequestFinished, onResult, onDataChanged and
 * onRequestSuccess, so a subclass overrides whichever of those names it uses; an error goes to
 * onRequestFailed, then onRequestError, which shows it.
 */
public abstract class BaseFragment extends Fragment implements LogSink {

    protected DetachableCommandResultReceiver resultReceiver;
    private ImageViewLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler belongs to the thread running onCreate, the UI thread, so replies are posted
        // there.
        resultReceiver = new DetachableCommandResultReceiver(new Handler());
        // Replies come back through the LogSink methods below, which feed the request chain.
        resultReceiver.attachCallback(this);
    }

    @Override
    public void onDestroy() {
        // After this, resultReceiver is null; code running after onDestroy must not pass it to a
        // command.
        if (resultReceiver != null) {
            resultReceiver.detach();
            resultReceiver = null;
        }
        if (imageLoader != null) {
            // Only a loader that getImageLoader created is cancelled; none exists if no image was
            // ever asked for.
            imageLoader.cancelAll();
        }
        super.onDestroy();
    }

    @Override
    public void logValue(String requestId, Object value) {
        onRequestFinished(requestId, value);
    }

    @Override
    public void logError(String requestId, AppException e) {
        onRequestFailed(requestId, e);
    }

    /**
     * logError and logErrorText end in the same failure path.
     */
    @Override
    public void logErrorText(String requestId, AppException e) {
        onRequestFailed(requestId, e);
    }

    @Override
    public void logText(String requestId) {
        // A text-only log counts as a cancellation, with no exception passed on.
        onRequestCancelled(requestId, null);
    }

    public void onRequestFinished(String requestId, Object result) {
        onResult(requestId, result);
    }

    public void onResult(String requestId, Object result) {
        onDataChanged(requestId, result);
    }

    public void onDataChanged(String requestId, Object result) {
        onRequestSuccess(requestId, result);
    }

    public void onRequestSuccess(String requestId, Object result) {
    }

    public void onRequestCancelled(String requestId, AppException e) {
    }

    public void onRequestFailed(String requestId, AppException e) {
        onRequestError(requestId, e);
    }

    public void onRequestError(String requestId, AppException e) {
        showError(e);
    }

    /** Shows the error screen for the error. */
    public void showError(AppException e) {
        // getActivity() may be null once detached; it is passed on as is.
        ErrorReporter.deliverError(getActivity(), null, e);
    }

    /** Shows a short message; may be called from any thread. */
    public void showError(String message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Toasts must be shown on the UI thread; with no activity the message is dropped.
            activity.runOnUiThread(new ErrorToastRunnable(this, message));
        }
    }

    /** True while the fragment is added and neither detached nor being removed. */
    public boolean isActiveFragment() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    public ImageViewLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageViewLoader();
        }
        return imageLoader;
    }

    public void initLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<Cursor> callbacks) {
        // The fragment's own LoaderManager, so the loaders are bound to this fragment's lifecycle.
        getLoaderManager().initLoader(id, args, callbacks);
    }

    public void restartLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<Cursor> callbacks) {
        getLoaderManager().restartLoader(id, args, callbacks);
    }

    public void destroyLoader(int id) {
        getLoaderManager().destroyLoader(id);
    }
}

package mobi.zenraria.ru.ui.shop;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;

import java.util.ArrayList;
import java.util.List;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.serverapi.model.BaseItem;
import mobi.zenraria.ru.ui.views.DanceMetroListener;
import mobi.zenraria.ru.util.AppException;

/**
 * A page of a list fragment's pager showing one item. Pages own no result receiver: their
 * requests use the parent's, and the parent hands the replies back through onRequestFinished
 * and handleRequestError.
 */
public abstract class BaseShopFragment extends Fragment {

    protected BaseItem item;
    protected int position;
    protected DownloadItemInfo downloadInfo;
    protected ProgressDialog progressDialog;

    /** Strong references to the listeners that a DanceMetroView holds only weakly. */
    protected List<DanceMetroListener> listeners = new ArrayList<DanceMetroListener>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate because it needs the activity; it is not cancelable, so the page must
        // dismiss it itself.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.progressLoading));
        progressDialog.setCancelable(false);
    }

    public BaseItem getItem() {
        return item;
    }

    public void setItem(BaseItem item) {
        this.item = item;
        // onItemChanged runs for every call, even with the same item or null.
        onItemChanged(item);
    }

    public int getPosition() {
        return position;
    }

    /** Called once the item's artifacts are on the device (ItemDownloadTask). */
    protected abstract void handleItemAction(BaseItem item);

    protected abstract void onDownloadProgress(DownloadItemInfo info);

    public void onDownloadInfoChanged(DownloadItemInfo info) {
        downloadInfo = info;
        // downloadInfo is updated even when there is no view to show the progress.
        if (getView() != null) {
            onDownloadProgress(info);
        }
    }

    public void onItemChanged(BaseItem item) {
    }

    /** The view exists and the page is attached. */
    public boolean isReady() {
        return isAdded() && getView() != null;
    }

    /** A reply to a request of this page, handed on by the parent list. */
    public void onRequestFinished(String requestId, Object result) {
        onRequestResult(requestId, result);
    }

    public void onRequestResult(String requestId, Object result) {
    }

    /** An error of a request, offered by the parent list; true when handled here. */
    public boolean handleRequestError(String requestId, AppException e) {
        return onRequestError(requestId, e);
    }

    public boolean onRequestError(String requestId, AppException e) {
        ((BaseFragment) getParentFragment()).showError(e);
        // Always reported as handled, so the parent does nothing more with the error.
        return true;
    }

    public void showAlert(String title) {
        ErrorDialog.newInstance(title, null, false, null)
                .show(getChildFragmentManager(), String.valueOf(System.currentTimeMillis()));
    }

    public void initLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<Cursor> callbacks) {
        getLoaderManager().initLoader(id, args, callbacks);
    }
}

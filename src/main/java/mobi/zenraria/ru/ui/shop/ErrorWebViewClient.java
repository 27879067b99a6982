/*
 * Makes an image preview dialog close itself when its WebView fails to load, after telling the
 * user about the connection problem.
 */
package mobi.zenraria.ru.ui.shop;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import mobi.zenraria.game.android.ru.R;

class ErrorWebViewClient extends WebViewClient {

    final ImagePreviewDialog dialog;

    ErrorWebViewClient(ImagePreviewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        // The dialog's host activity supplies the context for the short toast, so this needs the
        // dialog still attached.
        Toast.makeText(dialog.getActivity(), dialog.getString(R.string.error_title_connection_error), Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}

/*
 * Shows a full-screen, white, untitled dialog whose WebView displays a single image from a URL
 * given in the arguments. The image is wrapped in a small HTML page and centred with CSS;
 * ErrorWebViewClient shows a toast and dismisses the dialog if loading fails.
 */
package mobi.zenraria.ru.ui.shop;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import mobi.zenraria.ru.util.AppUtils;

public class ImagePreviewDialog extends android.support.v4.app.DialogFragment {

    private String imageUrl;

    public ImagePreviewDialog() {

    }

    public static ImagePreviewDialog newInstance(String imageUrl) {
        ImagePreviewDialog dialog = new ImagePreviewDialog();
        Bundle args = new Bundle();
        args.putString("ARG.image_url", imageUrl);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The URL is read when the dialog is created, so it must be passed through newInstance.
        imageUrl = getArguments().getString("ARG.image_url");

        WebView webView = new WebView(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);

        webView.getSettings().setBuiltInZoomControls(true);
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy when one exists, even if stale, and falls
        // back to the network otherwise; the cache lives under the external cache directory.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setAppCachePath(AppUtils.getExternalCacheDirectory().getPath());

        // With overview mode and the wide viewport both off, the page is laid out at the WebView's
        // own width, so the CSS centring applies to the visible area.
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setUseWideViewPort(false);

        webView.setWebViewClient(new ErrorWebViewClient(this));

        // The URL is escaped so it cannot break out of the src attribute.
        webView.loadData("<html><head><style type='text/css'>img {" +
                "margin: auto; position: absolute; top: 0; left: 0;" +
                " bottom: 0; right: 0; height: auto;" +
                "}</style></head><body><img src='" + TextUtils.htmlEncode(String.valueOf(imageUrl)) + "'/></body></html>",
                "text/html", "UTF-8");

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(webView);
        // The window background and full-size layout are set after setContentView, so the dialog
        // fills the screen rather than wrapping the WebView.
        dialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.WHITE));
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        return dialog;
    }
}

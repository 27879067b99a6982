/*
 * Popup dialog that shows a photo thumbnail with a loading indicator and opens a full-size preview
 * on tap. newInstance stores both URLs in the arguments; onCreateView starts the thumbnail load
 * through ImageViewLoader with a PhotoLoadCallback, which drives loadingView and attaches
 * PhotoClickListener. onDismiss notifies the listener if it is still reachable, and onDestroy
 * cancels pending loads.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.imageloader.ImageViewLoader;
import mobi.zenraria.ru.util.TraceLog;

public class PhotoPopupDialog extends android.support.v4.app.DialogFragment {

    private ImageView photoView;
    /**
     * Package-visible because PhotoClickListener reads it to open the full image.
     */
    String imageUrl;
    /**
     * Package-visible because PhotoLoadCallback shows and hides it during loading.
     */
    View loadingView;
    private ImageViewLoader imageLoader;
    /**
     * Held weakly, so the popup does not keep its owner alive.
     */
    private WeakReference<PhotoDialogListener> listener;

    public PhotoPopupDialog() {
    }

    public static PhotoPopupDialog newInstance(PhotoDialogListener lstnr, String thumbUrl, String imageUrl) {
        PhotoPopupDialog f = new PhotoPopupDialog();
        Bundle args = new Bundle();
        args.putString("ARG.thumb_url", thumbUrl);
        args.putString("ARG.image_url", imageUrl);
        f.setArguments(args);
        // The listener is set only here and not saved in the arguments, so a popup rebuilt by the
        // framework has a null listener field.
        f.listener = new WeakReference<>(lstnr);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1: dialog style without a title
        setStyle(1, R.style.GameAnswerDialog);
        imageUrl = getArguments().getString("ARG.image_url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.game_photo_popup, null);
        photoView = (ImageView) view.findViewById(R.id.photo_hint);
        loadingView = view.findViewById(R.id.loading);
        String thumbUrl = getArguments().getString("ARG.thumb_url");
        imageLoader = new ImageViewLoader();
        // The divider colour resource is shown until the thumbnail arrives.
        imageLoader.displayWithCallback(thumbUrl, photoView, R.color.divider_bubble_light, new PhotoLoadCallback(this, thumbUrl));
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        PhotoDialogListener listener = null;
        // Both the field and the referenced object are checked, because either may be null.
        if (this.listener != null) {
            listener = this.listener.get();
        }
        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onDestroy() {
        TraceLog.debug(32, " FRAGMENT ", this, " onDestroy");
        // Pending image loads are cancelled before the fragment is destroyed, so callbacks do not
        // touch views that are going away.
        if (imageLoader != null) {
            imageLoader.cancelAll();
        }
        super.onDestroy();

    }
}

/*
 * Dialog offering three share targets and a cancel button. All three share buttons use one
 * ShareOptionClickListener, which reports the chosen code to the listener. Any dismissal calls
 * onShareDismissed.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import mobi.zenraria.game.android.ru.R;

public class ShareDialogFragment extends DialogFragment {
    /**
     * Weak, so the dialog does not keep its listener alive. It is set only in newInstance, so a
     * system-recreated instance has none and the null checks skip the callbacks.
     */
    WeakReference<ShareDialogListener> callbackRef;

    public static ShareDialogFragment newInstance(ShareDialogListener callback) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.callbackRef = new WeakReference<>(callback);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.GameAnswerDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the activity's inflater and no parent, so the layout root gets no
        // container layout params.
        View view = getActivity().getLayoutInflater().inflate(R.layout.game_share_dialog, null);
        view.findViewById(R.id.share_fb).setOnClickListener(shareClickListener);
        view.findViewById(R.id.share_vk).setOnClickListener(shareClickListener);
        view.findViewById(R.id.share_tw).setOnClickListener(shareClickListener);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new DismissClickListener(this));
        return view;
    }

    /**
     * Created with the instance, before any lifecycle call, so onCreateView can already use it.
     */
    View.OnClickListener shareClickListener = new ShareOptionClickListener(this);

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ShareDialogListener listener = callbackRef != null ? callbackRef.get() : null;
        if (listener != null) {
            listener.onShareDismissed();
        }
    }
}

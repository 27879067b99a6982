package mobi.zenraria.ru.ui.shop;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Shows a long toast on the UI thread (posted from any thread), skipped when the fragment no longer has an activity.
 */
class ErrorToastRunnable implements Runnable {
    private final BaseFragment fragment;
    private final String message;

    ErrorToastRunnable(BaseFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void run() {
        FragmentActivity activity = fragment.getActivity();
        if(activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Completes the Facebook photo upload started by ShareTask. It closes the progress dialog and, if
 * the fragment is visible, reports success or failure.
 */
package mobi.zenraria.ru.ui.shop;

import com.facebook.Request;
import com.facebook.Response;

import mobi.zenraria.game.android.ru.R;

class ShareResponseCallback implements Request.Callback {

    final ShareTask owner;

    ShareResponseCallback(ShareTask owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted(Response response) {
        // Closed here because ShareTask leaves the dialog open once the upload is queued.
        owner.fragment.progressDialog.dismiss();
        if (owner.fragment.getUserVisibleHint()) {
            // A null error here means success.
            if (response.getError() == null) {
                owner.fragment.showError(String.format(owner.fragment.getString(R.string.game_friend_hint_sent), owner.fragment.getString(R.string.game_label_fb)));
            } else {
                owner.fragment.showError(owner.fragment.getString(R.string.game_friend_hint_error));
            }
        }
    }
}

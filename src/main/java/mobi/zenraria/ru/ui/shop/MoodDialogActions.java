/*
 * Sends the mood dialog's gift button to the gifts screen, started from the HUD fragment reached
 * through the click listener, and then dismisses the dialog.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import mobi.zenraria.ru.ui.IntentFactory;

class MoodDialogActions implements MoodDialogListener {
    final MoodClickListener moodClick;

    MoodDialogActions(final MoodClickListener moodClick) {
        this.moodClick = moodClick;
    }

    @Override
    public void onGiftClicked(DialogFragment dialog) {
        Intent intent = IntentFactory.createFragmentIntent("TAG_GIFTS_FRAGMENT");
        intent.putExtra("mobi.zenraria.ru.ui.EXTRA_NO_DELAY", true);
        // As in the energy dialog, CLEAR_TOP brings an existing instance of the target activity
        // forward by finishing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        moodClick.hud.startActivity(intent);
        dialog.dismiss();
    }
}

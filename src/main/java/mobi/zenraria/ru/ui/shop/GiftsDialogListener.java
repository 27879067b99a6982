/*
 * Reacts to the gifts/energy dialog for the game fragment. The gift button opens the gifts screen,
 * continue loads the next question, and a dismissal chooses between notifyOrDefer and
 * loadNextQuestion by the visible flag.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import mobi.zenraria.ru.ui.IntentFactory;

class GiftsDialogListener implements EnergyDialogListener {

    final GameFragment fragment;

    GiftsDialogListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGiftClicked(DialogFragment dialog) {
        Intent intent = IntentFactory.createFragmentIntent("TAG_GIFTS_FRAGMENT");
        intent.putExtra("mobi.zenraria.ru.ui.EXTRA_NO_DELAY", true);
        // CLEAR_TOP reuses a matching activity already in the task and drops the activities above
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.startActivity(intent);
        dialog.dismiss();
    }

    @Override
    public void onContinueClicked(DialogFragment dialog) {
        fragment.loadNextQuestion();
        dialog.dismiss();
    }

    @Override
    public void onDismissed(DialogFragment dialog, boolean visible) {
        // Dismissed without a button: with enough energy the quiz goes on, otherwise it leaves the level.
        if (!visible) {
            fragment.notifyOrDefer();
        } else {
            fragment.loadNextQuestion();
        }
    }
}

/*
 * Handles the choices in the low-energy dialog for one question: open the gifts screen, or start
 * the question anyway.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.Intent;

import mobi.zenraria.ru.question.GameQuestion;
import mobi.zenraria.ru.ui.IntentFactory;

class GiftDialogListener implements EnergyDialogListener {

    final LevelClickListener parent;
    final GameQuestion question;

    GiftDialogListener(LevelClickListener parent, GameQuestion question) {
        this.parent = parent;
        this.question = question;
    }

    @Override
    public void onGiftClicked(android.support.v4.app.DialogFragment dialog) {
        // The intent opens the gifts fragment with the no-delay extra; FLAG_ACTIVITY_CLEAR_TOP
        // brings an existing instance of the target activity forward instead of stacking a new
        // one.
        Intent intent = IntentFactory.createFragmentIntent("TAG_GIFTS_FRAGMENT");
        intent.putExtra("mobi.zenraria.ru.ui.EXTRA_NO_DELAY", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        parent.fragment.startActivity(intent);
        dialog.dismiss();
    }

    @Override
    public void onContinueClicked(android.support.v4.app.DialogFragment dialog) {
        // Continue launches the stored question through the fragment even though its energy cost
        // was not met.
        parent.fragment.launchQuestion(question);
        dialog.dismiss();
    }

    @Override
    public void onDismissed(android.support.v4.app.DialogFragment dialog, boolean dont_show_dialog) {
    }
}

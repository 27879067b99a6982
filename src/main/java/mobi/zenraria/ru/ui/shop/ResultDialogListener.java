/*
 * Handles the low-energy dialog opened by GameFragment.showLowEnergyDialog: a gift choice opens
 * the gifts screen with FLAG_ACTIVITY_CLEAR_TOP and closes the dialog, while continuing reveals
 * the question view and rebuilds the share picture.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;

import mobi.zenraria.ru.ui.IntentFactory;

class ResultDialogListener implements EnergyDialogListener {
    final GameFragment fragment;

    ResultDialogListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGiftClicked(DialogFragment dialog) {
        Intent intent = IntentFactory.createFragmentIntent("TAG_GIFTS_FRAGMENT");
        intent.putExtra("mobi.zenraria.ru.ui.EXTRA_NO_DELAY", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.startActivity(intent);
        dialog.dismiss();
    }

    @Override
    public void onContinueClicked(DialogFragment dialog) {
        fragment.rootView.setVisibility(View.VISIBLE);
        fragment.loadingProgress.setVisibility(View.GONE);

        fragment.buildSharePicture();
    }

    @Override
    public void onDismissed(DialogFragment dialog, boolean addedOrShown) {
        // A dialog dismissed before it was added or shown makes the fragment report through
        // notifyOrDefer; otherwise dismissal acts like Continue.
        if (!addedOrShown) {
            fragment.notifyOrDefer();
        } else {
            onContinueClicked(dialog);
        }
    }
}

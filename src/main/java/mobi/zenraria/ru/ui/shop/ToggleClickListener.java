/*
 * One button with two roles: while fragment.answerMode is true it opens the mic overlay, otherwise
 * it submits the typed answer.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {

    final GameFragment fragment;

    ToggleClickListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.answerMode) {
            fragment.launchMicOverlay();
        } else {
            fragment.submitAnswer();
        }
    }
}

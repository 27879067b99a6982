/*
 * Confirms use of the hint button, index 2. A yes either opens the purchase dialog or requests the
 * question's data through MainCommands.requestByIndex.
 */
package mobi.zenraria.ru.ui.shop;

import android.text.TextUtils;

import mobi.zenraria.ru.controller.MainCommands;
import mobi.zenraria.ru.ui.views.ResultCallback;

class HintConfirmListener implements ResultCallback {
    final GameFragment fragment;

    HintConfirmListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            // Clears the other game buttons so that only button 2 keeps its state.
            fragment.resetButtonsExcept(2);
            // The purchase dialog needs a favorite question with both a hint and a correct answer;
            // otherwise the data is requested first.
            if (fragment.question.isFavorite()
                && !TextUtils.isEmpty(fragment.question.getHint())
                && !TextUtils.isEmpty(fragment.question.getCorrectAnswer())) {
                fragment.showPurchaseDialog();
            } else {
                // A request starts only when no photo request is pending, so repeated taps add no
                // duplicates.
                if (TextUtils.isEmpty(fragment.photoRequestId)) {
                    fragment.gameButtons[2].setProgress(true);
                    fragment.photoRequestId = MainCommands.requestByIndex(fragment.questionId, fragment.resultReceiver);
                }
            }
        }
    }
}

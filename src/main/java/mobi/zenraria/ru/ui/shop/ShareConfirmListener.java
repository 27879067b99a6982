/*
 * Handles the yes/no answer for button 3. A yes shows the letters list or requests it; a no hides
 * the list.
 */
package mobi.zenraria.ru.ui.shop;

import android.text.TextUtils;
import android.view.View;

import mobi.zenraria.ru.controller.MainCommands;
import mobi.zenraria.ru.ui.views.ResultCallback;

class ShareConfirmListener implements ResultCallback {
    final GameFragment fragment;

    ShareConfirmListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            fragment.resetButtonsExcept(3);
            // The list is shown at once only for a completed question that has a description.
            if (fragment.question.isCompleted()
                && !TextUtils.isEmpty(fragment.question.getDescription())) {
                fragment.showLettersList();
            } else {
                // Only one letters request at a time: a pending id blocks another, and button 3
                // shows progress while one is pending.
                if (TextUtils.isEmpty(fragment.lettersRequestId)) {
                    fragment.gameButtons[3].setProgress(true);
                    fragment.lettersRequestId = MainCommands.requestByCount(fragment.questionId, fragment.resultReceiver);
                }
            }
        } else {
            fragment.lettersList.setVisibility(View.INVISIBLE);
        }
    }
}

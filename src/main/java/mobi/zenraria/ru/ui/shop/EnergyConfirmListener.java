/*
 * Handles the yes/no answer to the voice-hint prompt. A yes shows the assistant hint and charges
 * energy on first use; a no puts the typed-answer controls back in place of the hint.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.ui.views.ResultCallback;
import mobi.zenraria.ru.util.EnergyUtils;

class EnergyConfirmListener implements ResultCallback {

    final GameFragment fragment;

    EnergyConfirmListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            // Once the hint is paid for, it is shown again without charging.
            if (fragment.voiceHintUsed) {
                fragment.showAssistantHint();
            } else if (EnergyUtils.getEnergy() >= fragment.question.getRating()) {
                // The rating is passed negated. For example, energy 5 with rating 3 reaches here,
                // while energy 2 with rating 3 falls to the low-energy branch.
                EnergyUtils.spendEnergy(-fragment.question.getRating());
                fragment.voiceHintUsed = true;
                // Price 0 on button 1 matches the free replays that voiceHintUsed allows.
                fragment.gameButtons[1].setPrice(0);
                fragment.showAssistantHint();
            } else {
                fragment.gameButtons[1].setPressedState(false);
                fragment.showError(fragment.getString(R.string.low_energy_title));
            }
        } else {
            fragment.assistantHintLayout.setVisibility(View.GONE);
            fragment.answerEditText.setVisibility(View.VISIBLE);
            fragment.submitFrame.setVisibility(View.VISIBLE);
            fragment.lettersList.setVisibility(View.INVISIBLE);
        }
    }
}

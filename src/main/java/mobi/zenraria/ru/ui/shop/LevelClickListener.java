/*
 * Handles taps on a question cell in a level's grid: the question opens directly when the player
 * has enough energy, otherwise a low-energy dialog is offered.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;
import android.widget.AdapterView;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.question.GameQuestion;
import mobi.zenraria.ru.util.EnergyUtils;

class LevelClickListener implements AdapterView.OnItemClickListener {

    final GameLevelFragment fragment;

    LevelClickListener(GameLevelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GameQuestion question = fragment.adapter.getQuestion(position);
        int questionEnergy = question.getEnergy();
        // The check passes when energy equals the cost; for example, energy 5 with cost 5
        // launches, while energy 3 with cost 5 shows the dialog.
        if (EnergyUtils.getEnergy() >= questionEnergy) {
            fragment.launchQuestion(question);
        } else {
            // The current time in milliseconds serves as the fragment tag, so each dialog shown
            // gets its own tag.
            final String dialogTag = String.valueOf(System.currentTimeMillis());
            // The dialog uses the fragment's child fragment manager, and its listener keeps the
            // question so Continue can still launch it.
            EnergyDialog.newInstance(questionEnergy,
                    fragment.getString(R.string.low_energy_text),
                    fragment.getString(R.string.enough_energy_text),
                    new GiftDialogListener(this, question))
                    .show(fragment.getChildFragmentManager(), dialogTag);
        }
    }
}

/*
 * On click, clears the pressed state of game button 1, as EnergyConfirmListener's low-energy
 * branch also does.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

class LowEnergyClickListener implements View.OnClickListener {

    final GameFragment fragment;

    LowEnergyClickListener(GameFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        fragment.gameButtons[1].setPressedState(false);
    }
}

/*
 * Click handler that forwards every click on its view to the game fragment's notifyOrDefer, no
 * matter which view was clicked.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final GameFragment fragment;

    ActionClickListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.notifyOrDefer();
    }
}

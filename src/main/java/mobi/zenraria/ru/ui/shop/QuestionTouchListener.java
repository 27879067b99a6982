/*
 * Consumes every touch on the question layout by returning true, so touches do not pass on to
 * views behind it.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.MotionEvent;
import android.view.View;

class QuestionTouchListener implements View.OnTouchListener {
    final GameFragment fragment;

    QuestionTouchListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Do nothing, just drain touches
        return true;
    }
}

/*
 * On each touch, refreshes answer mode from whether the answer field is empty.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.MotionEvent;
import android.view.View;

class InputTouchListener implements View.OnTouchListener {

    final GameFragment fragment;

    InputTouchListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        fragment.setAnswerMode(fragment.answerEditText.getText().length() == 0);
        // Returning false lets the field still handle the touch itself.
        return false;
    }
}

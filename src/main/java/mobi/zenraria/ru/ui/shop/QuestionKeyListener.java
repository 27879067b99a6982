/*
 * Submits the answer when Enter goes down in the answer field and consumes that key; the Enter
 * key-up and every other key pass through.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.KeyEvent;
import android.view.View;

class QuestionKeyListener implements View.OnKeyListener {
    final GameFragment fragment;

    QuestionKeyListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int eventCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (eventCode) {
                case KeyEvent.KEYCODE_ENTER:
                    fragment.submitAnswer();
                    return true;
            }
        }

        return false;
    }
}

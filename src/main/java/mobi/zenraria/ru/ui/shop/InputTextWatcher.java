/*
 * Keeps the fragment's answer mode in step with whether the answer field is empty.
 */
package mobi.zenraria.ru.ui.shop;

import android.text.Editable;
import android.text.TextWatcher;

class InputTextWatcher implements TextWatcher {

    final GameFragment fragment;

    InputTextWatcher(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Reads the field before the edit. Typing the first character therefore gives true here
        // and false in onTextChanged.
        fragment.setAnswerMode(fragment.answerEditText.getText().length() == 0);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.setAnswerMode(fragment.answerEditText.getText().length() == 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

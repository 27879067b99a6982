/*
 * Lets the user edit the text of a PendingInput passed in the intent, then returns the edited text
 * with the same URI as the activity result.
 */
package mobi.zenraria.ru.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import mobi.dorvaza.base.PendingInput;
import mobi.zenraria.game.android.ru.R;

/**
 * The type Edit text activity.
 */
public class EditTextActivity extends Activity implements View.OnClickListener {

    private EditText editText;
    private Button okButton;
    private Uri pendingUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_edit_bubble);
        Intent intent = getIntent();
        // The extra must be present and must carry non-null text, since both are used without
        // checks.
        PendingInput pendingInput = (PendingInput) intent.getParcelableExtra("mobi.dorvaza.intent.extra.PENDING_INPUT");
        pendingUri = pendingInput.getUri();
        CharSequence defaultUserText = pendingInput.getText();
        editText = (EditText) findViewById(R.id.text);
        editText.setText(defaultUserText);
        // Wraps lines instead of scrolling sideways and allows any number of lines.
        editText.setHorizontallyScrolling(false);
        editText.setMaxLines(Integer.MAX_VALUE);
        // Selects all of the prefilled text, so typing replaces it.
        editText.setSelection(0, defaultUserText.length());
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                Editable text = editText.getText();
                // Keeps the original URI; only this button returns RESULT_OK.
                PendingInput pendingInput = new PendingInput(pendingUri, text);
                Intent intent = new Intent().putExtra("mobi.dorvaza.intent.extra.PENDING_INPUT", pendingInput);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
}

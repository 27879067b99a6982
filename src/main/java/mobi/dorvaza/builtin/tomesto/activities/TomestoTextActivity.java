/*
 * Edits one field of an order: the guest name, or the phone number when the intent's phone flag is
 * true. The field is prefilled from the order; OK copies the order with the entered text in that
 * field, puts it into the intent extras and sends them through the ResultReceiver from the same
 * extras, then finishes.
 */
package mobi.dorvaza.builtin.tomesto.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import mobi.dorvaza.builtin.tomesto.Tomesto.Order;
import mobi.zenraria.game.android.ru.R;

public class TomestoTextActivity extends Activity implements View.OnClickListener {

	private EditText inputField;
	private Button okButton;
	private Order order;
	private ResultReceiver resultReceiver;
	/**
	 * Read once in onCreate; it picks the keyboard type, the hint, and which order field is shown
	 * and written back.
	 */
	private boolean phoneMode;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_manual_input);
        
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        order = getIntent().getParcelableExtra("order");
        resultReceiver = getIntent().getParcelableExtra("result_receiver");
        // Defaults to false, so an intent without the flag edits the guest name.
        phoneMode = getIntent().getBooleanExtra("phone", false);
        
        inputField = (EditText) findViewById(R.id.text);
        
        if (phoneMode) {
        	inputField.setInputType(InputType.TYPE_CLASS_PHONE);
        	inputField.setText(order.phone);
        	inputField.setHint(getString(R.string.tomesto_booking_phone_hint));
        } else {
        	inputField.setInputType(InputType.TYPE_CLASS_TEXT);
        	inputField.setText(order.guestName);
        	inputField.setHint(getString(R.string.tomesto_booking_name_hint));
        }
    }

	@Override
	public void onClick(View view) {
        // Only the OK button is registered with this listener in the shown code; any other id
        // falls through and does nothing.
        switch (view.getId()) {
        case R.id.btn_ok:
            Bundle bundle = getIntent().getExtras();
            if (phoneMode) {
            	order = new Order(order.tomesto, order.guestName, order.persons, order.date, order.time, inputField.getText().toString());
            } else {
            	order = new Order(order.tomesto, inputField.getText().toString(), order.persons, order.date, order.time, order.phone);
            }
            bundle.putParcelable("order", order);
            resultReceiver.send(RESULT_OK, bundle);
            finish();
            break;
        }		
	}
}

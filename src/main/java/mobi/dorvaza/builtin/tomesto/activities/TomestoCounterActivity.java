package mobi.dorvaza.builtin.tomesto.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.TextView;

import mobi.dorvaza.builtin.tomesto.Tomesto.Order;
import mobi.zenraria.game.android.ru.R;

/**
 * Lets the user pick the party size for an order; the result goes back through the
 * "result_receiver" extra rather than through setResult.
 */
public class TomestoCounterActivity extends FragmentActivity {
	Order order;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Before Honeycomb there is no NumberPicker widget, so a layout with plus and minus
        // buttons is used instead; later versions use a dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        	setContentView(R.layout.bubble_tomesto_counter);
        } else {
        	setContentView(R.layout.ac_reminder_attributes);
        }
	}
	
	@Override
	public void onStart() {
        // Read in onStart rather than onCreate, so "order" must be present in the extras whenever
        // the activity starts; before super.onStart(), which re-creates a restored picker dialog.
        order = getIntent().getExtras().getParcelable("order");
		super.onStart();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {        	
	        	final Bundle bundle = getIntent().getExtras();
		        final int persons = order.persons;
		        final TextView view = (TextView) findViewById(R.id.count);
		        // The text view holds the current count; the listeners parse it back, so it must
		        // always contain a plain integer.
		        view.setText(persons + "");
		        ((Button) findViewById(R.id.increase)).setOnClickListener(new CounterIncreaseListener(this, view));
		        ((Button) findViewById(R.id.decrease)).setOnClickListener(new CounterDecreaseListener(this, view));
		        ((Button) findViewById(R.id.ok)).setOnClickListener(new CounterOkListener(this, view, bundle));
        } else {
    		// A new dialog is shown on onStart unless one is already attached.
    		if (getSupportFragmentManager().findFragmentByTag("numberPicker") == null) {
    			CounterPickerDialog counterPickerDialog = new CounterPickerDialog(this);
    			counterPickerDialog.show(getSupportFragmentManager(), "numberPicker");
    		}
        }
	}
}

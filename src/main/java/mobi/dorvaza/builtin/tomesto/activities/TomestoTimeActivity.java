package mobi.dorvaza.builtin.tomesto.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import mobi.dorvaza.builtin.tomesto.Tomesto.Order;
import mobi.zenraria.game.android.ru.R;

/**
 * Hosts a time picker dialog over an empty layout; the dialog finishes this activity when it
 * closes.
 */
public class TomestoTimeActivity extends FragmentActivity {
	Order order;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.ac_reminder_attributes);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (getSupportFragmentManager().findFragmentByTag("timePicker") != null) {
			return;
		}
		android.support.v4.app.DialogFragment timePickerDialog = new TimePickerFragment(this);
		// The extras must carry "order" and "result_receiver" for the fragment.
		timePickerDialog.setArguments(getIntent().getExtras());
		timePickerDialog.show(getSupportFragmentManager(), "timePicker");	
	}
}

/*
 * Lowers the number shown in the counter TextView by one on each click, never below 1, reading the
 * current value back from the view's text.
 */
package mobi.dorvaza.builtin.tomesto.activities;

import android.view.View;
import android.widget.TextView;

class CounterDecreaseListener implements View.OnClickListener {
	final TomestoCounterActivity activity;
	final TextView view;
	CounterDecreaseListener(TomestoCounterActivity activity, TextView view) {
		this.activity = activity;
		this.view = view;
	}
	@Override
	public void onClick(View v) {
		int persons = Integer.parseInt(view.getText().toString());
		if (persons > 1) persons--;
		view.setText(persons + "");
	}
}

/*
 * On click, copies the order with the counter's value as its person count, returns it through the
 * ResultReceiver kept in the passed bundle, and closes the activity.
 */
package mobi.dorvaza.builtin.tomesto.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.TextView;

import mobi.dorvaza.builtin.tomesto.Tomesto.Order;

class CounterOkListener implements View.OnClickListener {
	final TomestoCounterActivity activity;
	final TextView view;
	final Bundle bundle;
	CounterOkListener(TomestoCounterActivity activity, TextView view, Bundle bundle) {
		this.activity = activity;
		this.view = view;
		this.bundle = bundle;
	}
	@Override
	public void onClick(View v) {
		int persons = Integer.parseInt(view.getText().toString());
		ResultReceiver resultReceiver = (ResultReceiver) bundle.getParcelable("result_receiver");
		// The order is rebuilt, not changed in place, keeping every other field; the copy replaces
		// activity.order before it goes into the bundle.
		activity.order = new Order(activity.order.tomesto, activity.order.guestName, persons, activity.order.date, activity.order.time, activity.order.phone);
		bundle.putParcelable("order", activity.order);
		resultReceiver.send(Activity.RESULT_OK, bundle);
		activity.finish();
	}
}

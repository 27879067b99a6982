/*
 * Time counterpart of the date picker: shows a 24-hour TimePickerDialog seeded from the order's
 * time. On set it copies the order with the chosen hour and minute and zero seconds, puts the copy
 * into the argument bundle and sends that bundle through its ResultReceiver. The host activity is
 * finished on set, cancel or dismiss.
 */
package mobi.dorvaza.builtin.tomesto.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import java.util.Calendar;

import mobi.dorvaza.builtin.tomesto.Tomesto.Order;
import mobi.dorvaza.client.model.Time;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
	TomestoTimeActivity activity;
	public TimePickerFragment() {
	}
	public TimePickerFragment(TomestoTimeActivity activity) {
		this.activity = activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		Order order = (Order) bundle.getParcelable("order");
		// The no-argument constructor leaves the field unset, so the host activity is looked up
		// here instead, since there is no onAttach override.
		if (activity == null) {
			activity = (TomestoTimeActivity) getActivity();
		}
		// Kept on the activity so onTimeSet can copy the order's other fields.
		activity.order = order;
		return new TimePickerDialog(getActivity(), this,
				order.time.toCalendar().get(Calendar.HOUR_OF_DAY),
				order.time.toCalendar().get(Calendar.MINUTE), true);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		activity.finish();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		activity.finish();
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		ResultReceiver resultReceiver = (ResultReceiver) getArguments()
				.getParcelable("result_receiver");
		Time time = new Time(hour, minute, 0);
		activity.order = new Order(activity.order.tomesto, activity.order.guestName, activity.order.persons,
				activity.order.date, time, activity.order.phone);
		getArguments().putParcelable("order", activity.order);
		resultReceiver.send(Activity.RESULT_OK, getArguments());
		activity.finish();
	}
}

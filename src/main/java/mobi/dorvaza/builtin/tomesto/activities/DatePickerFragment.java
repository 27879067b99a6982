/*
 * Shows a date picker seeded with the date of the order passed in the fragment arguments. Setting
 * a date copies the order with the new date, puts the copy back into that same arguments bundle
 * and sends the bundle through the ResultReceiver stored in it. The host activity is finished on
 * set, cancel or dismiss, so it lasts only as long as the dialog.
 */
package mobi.dorvaza.builtin.tomesto.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import mobi.dorvaza.builtin.tomesto.Tomesto.Order;
import mobi.dorvaza.client.model.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	TomestoDateActivity activity;
	public DatePickerFragment() {
	}

	public DatePickerFragment(TomestoDateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The no-argument constructor leaves the activity unset; this fills it on each attach,
		// including after re-creation.
		this.activity = (TomestoDateActivity) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		Order order = (Order) bundle.getParcelable("order");
		// Kept on the activity so onDateSet can copy the order's other fields.
		activity.order = order;
		return new DatePickerDialog(getActivity(), this, order.date.year,
				order.date.month, order.date.day);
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
	public void onDateSet(DatePicker view, int year, int month, int day) {
		ResultReceiver resultReceiver = (ResultReceiver) getArguments()
				.getParcelable("result_receiver");
		Date date = new Date(day, month, year);
		activity.order = new Order(activity.order.tomesto, activity.order.guestName, activity.order.persons,
				date, activity.order.time, activity.order.phone);
		getArguments().putParcelable("order", activity.order);
		resultReceiver.send(Activity.RESULT_OK, getArguments());
		
		activity.finish();
	}
}

/*
 * Dialog form of the person counter: a NumberPicker limited to 1 through 4, starting at the
 * order's current count, with a single OK button. OK copies the order with the picked count, sends
 * it with the launching intent's extras through the ResultReceiver in them, and finishes the
 * activity.
 */
package mobi.dorvaza.builtin.tomesto.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.widget.NumberPicker;

import mobi.dorvaza.builtin.tomesto.Tomesto.Order;

public class CounterPickerDialog extends DialogFragment implements DialogInterface.OnClickListener {
	NumberPicker picker;
	TomestoCounterActivity activity;
	public CounterPickerDialog() {
	}

	public CounterPickerDialog(TomestoCounterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The no-argument constructor leaves the activity unset, so this cast fills it on every
		// attach, including when the framework re-creates the fragment.
		this.activity = (TomestoCounterActivity) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		picker = new NumberPicker(getActivity());
		picker.setMaxValue(4);
		picker.setMinValue(1);
		picker.setValue(activity.order.persons);
		// Blocking descendant focus keeps the picker's text field from taking focus, so the count
		// is chosen on the wheel rather than typed; with wrapping off, the wheel stops at 1 and 4.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setWrapSelectorWheel(false);
		return new AlertDialog.Builder(getActivity())
				.setView(picker)
				.setPositiveButton(android.R.string.ok, this).create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == Dialog.BUTTON_POSITIVE) {
			Bundle bundle = activity.getIntent().getExtras();						
			ResultReceiver resultReceiver = (ResultReceiver) bundle.getParcelable("result_receiver");
			activity.order = new Order(activity.order.tomesto, activity.order.guestName, picker.getValue(),
					activity.order.date, activity.order.time, activity.order.phone);
			bundle.putParcelable("order", activity.order);
			resultReceiver.send(Activity.RESULT_OK, bundle);
			activity.finish();
		}
	}
}

/*
 * Shows a date dialog preset from the Date in its arguments, and hands the chosen date back
 * through the ResultReceiver stored in those same arguments. DateActivity supplies the arguments.
 * The host is finished whenever the dialog is set, cancelled or dismissed, so the activity lives
 * only as long as the dialog.
 */
package mobi.dorvaza.builtin.alarm.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

import mobi.dorvaza.builtin.alarm.AlarmUtils;
import mobi.dorvaza.client.model.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    DateActivity dateActivity;

    /**
     * No-argument form, used when the system re-creates the fragment; onAttach then fills in the
     * host activity.
     */
    public DatePickerFragment() {
    }

    public DatePickerFragment(DateActivity dateActivity) {
        this.dateActivity = dateActivity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (dateActivity == null && activity instanceof DateActivity) {
            dateActivity = (DateActivity) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle saved) {
        Bundle arguments = getArguments();
        // The arguments must hold a Date under AlarmUtils.extraDate. Its Calendar month is
        // zero-based, which matches what DatePickerDialog expects.
        Date parcelable = arguments.getParcelable(AlarmUtils.extraDate);
        Calendar calendar = parcelable.getCalendar();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dateActivity.finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dateActivity.finish();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Bundle arguments = getArguments();
        ResultReceiver resultReceiver = arguments.getParcelable("mobi.dorvaza.builtin.alarm.ResultReceiver");
        Date date = new Date(day, month, year);
        arguments = getArguments();
        arguments.putParcelable(AlarmUtils.extraDate, date);
        // The receiver gets the original arguments with the date replaced.
        resultReceiver.send(Activity.RESULT_OK, arguments);
        dateActivity.finish();
    }
}

/*
 * Shows a time dialog preset from the Date and Time in its arguments. It returns the chosen time
 * through the ResultReceiver stored in those arguments, then finishes TimeActivity. Cancelling or
 * dismissing the dialog also finishes the host, so the activity never outlives the dialog.
 */
package mobi.dorvaza.builtin.alarm.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

import mobi.dorvaza.builtin.alarm.AlarmUtils;
import mobi.dorvaza.client.model.Date;
import mobi.dorvaza.client.model.Meridiem;
import mobi.dorvaza.client.model.ScheduledTime;
import mobi.dorvaza.client.model.Time;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    TimeActivity timeActivity;

    /**
     * Used when the system re-creates the fragment; onAttach then takes the host TimeActivity.
     */
    public TimePickerFragment() {
    }

    public TimePickerFragment(TimeActivity timeActivity) {
        this.timeActivity = timeActivity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (timeActivity == null && activity instanceof TimeActivity) {
            timeActivity = (TimeActivity) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle saved) {
        Bundle arguments = getArguments();
        Time time = arguments.getParcelable(AlarmUtils.extraTime);
        Date date = arguments.getParcelable(AlarmUtils.extraDate);
        // The Time and the Date are combined so that the preset hour and minute come from a full
        // ScheduledTime calendar. HOUR_OF_DAY runs from 0 to 23, and the dialog shows 12- or
        // 24-hour style according to the device setting.
        ScheduledTime scheduledTime = new ScheduledTime(date, time);
        Calendar calendar = scheduledTime.getCalendar();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        timeActivity.finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        timeActivity.finish();
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        Bundle arguments = getArguments();
        ResultReceiver resultReceiver = arguments.getParcelable("mobi.dorvaza.builtin.alarm.ResultReceiver");
        // Seconds are always reset to 0. The picker gives a 24-hour time, so its meridiem is set
        // and the time is not read as a spoken "3 o'clock" that may mean 15:00.
        Time time = new Time(hour, minute, 0, hour < 12 ? Meridiem.AM : Meridiem.PM);
        arguments = getArguments();
        arguments.putParcelable(AlarmUtils.extraTime, time);
        // The receiver gets the original arguments with the time replaced, and the date is left as
        // it was.
        resultReceiver.send(Activity.RESULT_OK, arguments);
        timeActivity.finish();
    }

}

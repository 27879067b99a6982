/*
 * Hosts the date picker dialog and passes its own intent extras on as the fragment's arguments.
 * onStart shows the dialog only when no fragment tagged datePicker exists, so a restart or
 * recreation that restores the fragment does not open a second dialog.
 */
package mobi.dorvaza.builtin.alarm.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import mobi.zenraria.game.android.ru.R;

public class DateActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.ac_reminder_attributes);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getSupportFragmentManager().findFragmentByTag("datePicker") != null) {
            return;
        }
        DialogFragment picker = new DatePickerFragment(this);
        Bundle data = getIntent().getExtras();
        picker.setArguments(data);
        picker.show(getSupportFragmentManager(), "datePicker");
    }

}

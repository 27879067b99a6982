/*
 * Checks off the main thread whether any installed service handles the recognizer intent. When
 * none does, it closes the overlay with a toast. doInBackground queries the PackageManager, and
 * onPostExecute hands the answer to onAvailabilityChecked on the main thread.
 */
package mobi.zenraria.ru.appwidget;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.List;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.recognition.RecognitionService;

class RecognitionCheckTask extends AsyncTask<Void, Void, Boolean> {
    final MicOverlayActivity activity;
    
    RecognitionCheckTask(MicOverlayActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Check if there's any recognition service installed.
     * @param params Empty.
     * @return true if there's a recognition service available.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        final PackageManager packageManager = activity.getPackageManager();
        final List<ResolveInfo> services = packageManager.queryIntentServices(RecognitionService.recognizerIntent, 0);
        // A null or an empty match list both count as unavailable.
        return services != null && !services.isEmpty();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onAvailabilityChecked(result);
    }

    protected void onAvailabilityChecked(Boolean available) {
        // An available result does nothing; the activity keeps waiting on its service connection.
        if (!available) {
            Toast.makeText(activity, R.string.label_error_recognition_service_not_found, Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }
}

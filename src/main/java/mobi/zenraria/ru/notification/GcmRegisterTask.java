/*
 * Registers the device with Google Cloud Messaging off the main thread and passes a new
 * registration id on. doInBackground stores a non-empty id in Prefs. onPostExecute then runs on
 * the main thread and sends the id through ContactCommands.requestTextB. The id moves between the
 * two steps through the registrationId field.
 */
package mobi.zenraria.ru.notification;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import mobi.zenraria.ru.controller.ContactCommands;
import mobi.zenraria.ru.util.Prefs;
import mobi.zenraria.ru.util.TraceLog;

final class GcmRegisterTask extends AsyncTask<Void, Void, Void> {

    final Context context;
    String registrationId = null;

    GcmRegisterTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            // A failed registration throws IOException before the field is assigned, which leaves
            // registrationId null, so nothing is saved or sent.
            registrationId = gcm.register("YOUR_GCM_SENDER_ID");
            TraceLog.debug(32, "GCM registration ID:" + registrationId);

            if (!TextUtils.isEmpty(registrationId)) {
                Prefs.setGcmRegistrationId(registrationId);
            }
        } catch (IOException ex) {
            TraceLog.logException(32, ex);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void papam) {
        if (!TextUtils.isEmpty(registrationId)) {
            ContactCommands.requestTextB(registrationId, null);
        }
    }
}

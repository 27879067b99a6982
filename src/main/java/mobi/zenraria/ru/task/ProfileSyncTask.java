/*
 * Refreshes the stored profile. It reports pending statistics, loads the profile from the server,
 * pushes local profile changes only when the app version name differs from the saved one, and then
 * writes the loaded profile to the table.
 */
package mobi.zenraria.ru.task;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.database.ProfileTable;
import mobi.zenraria.ru.serverapi.ProfileRequest;
import mobi.zenraria.ru.serverapi.ProfileSaveRequest;
import mobi.zenraria.ru.serverapi.model.Promotion;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.CancellableTask;
import mobi.zenraria.ru.util.Prefs;
import mobi.zenraria.ru.util.TraceLog;

public class ProfileSyncTask extends CancellableTask<Void> {

    @Override
    public Void call() {
        return execute();
    }

    public Void execute() {
        TraceLog.trace(128);

        AssistantApplication.reportPendingStats();

        try {
            ProfileRequest call = new ProfileRequest();
            Promotion promotion = call.call();

            // The new version name is saved only after the save request, so a failed save is
            // retried on the next sync.
            if (!AssistantApplication.getVersionName().equals(Prefs.getAppVersionName())) {
                ProfileSaveRequest saveRequest = new ProfileSaveRequest();
                saveRequest.call();
                Prefs.setAppVersionName(AssistantApplication.getVersionName());
            }

            ProfileTable.insertProfile(promotion);

        } catch (AppException e) {
            // Error 1 is ignored and leaves the table as it was. An auth error rebuilds the whole
            // session through BareRequest.bootstrapSession, which also stores a profile. Any other
            // error is rethrown.
            if (e.getError() != 1) {
                if (e.isAuthError()) {
                    BareRequest.bootstrapSession();
                } else {
                    throw e;
                }
            }
        }
        return null;
    }

}

/*
 * Fetches the open events from ExperienceEventFactory off the UI thread. On the UI thread it
 * submits them as one list through MainCommands and saves the returned request id in
 * home.pendingRequestId, so the answer sent to home.commandReceiver can be matched.
 */
package mobi.zenraria.ru.ui;

import android.os.AsyncTask;

import java.util.ArrayList;

import mobi.zenraria.ru.controller.MainCommands;
import mobi.zenraria.ru.serverapi.model.ActionRequest;
import mobi.zenraria.ru.util.ExperienceEventFactory;

class ServerListTask extends AsyncTask<Void, Void, ArrayList<ActionRequest>> {

    final HomeActivity home;

    ServerListTask(HomeActivity homeActivity) {
        home = homeActivity;
    }

    @Override
    protected ArrayList<ActionRequest> doInBackground(Void... voids) {
        return fetchServers(voids);
    }

    @Override
    protected void onPostExecute(ArrayList<ActionRequest> requests) {
        applyServers(requests);
    }

    protected ArrayList<ActionRequest> fetchServers(Void... voids) {
        return ExperienceEventFactory.getOpenEvents();
    }


    protected void applyServers(ArrayList<ActionRequest> requests) {
        super.onPostExecute(requests);
        // A null or empty list submits nothing and leaves pendingRequestId unchanged.
        if (requests != null && !requests.isEmpty()) {
            home.pendingRequestId = MainCommands.submitList(requests, home.commandReceiver);
        }
    }
}

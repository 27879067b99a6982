/*
 * Runs one chat bot round trip for HomeActivity. onPreExecute records the current origin URI, the
 * background step asks ChatbotClient for a reply, and the UI-thread step turns that reply into a
 * session request and into the next HomeState message for home.stateHandler. The origin saved at
 * the start is compared with the live origin at delivery, so a phrase is only sent for the screen
 * that asked for it. Cancellation is checked at both ends, which lets HomeStateHandler drop a
 * reply that arrives after the state has moved on.
 */
package mobi.zenraria.ru.ui;

import android.content.ComponentName;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.ResId;
import mobi.dorvaza.base.Session;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.builtin.catchall.CatchAllAgent;
import mobi.zenraria.ru.util.ChatbotClient;
import mobi.zenraria.ru.util.ChatbotResponse;
import mobi.zenraria.ru.util.TraceLog;

class ChatBotRequestTask
        extends AsyncTask<Void, Void, ChatbotResponse> {

    final HomeActivity home;

    ChatBotRequestTask(HomeActivity homeActivity) {
        home = homeActivity;
    }

    @Override
    protected ChatbotResponse doInBackground(Void... voids) {
        return fetchChatReply(voids);
    }

    @Override
    protected void onPostExecute(ChatbotResponse response) {
        deliverChatReply(response);
    }

    @Override
    protected void onPreExecute() {
        // This snapshot is taken on the UI thread before the background work starts, so
        // deliverChatReply can detect an origin change made while the request was in flight.
        home.pendingOrigin = home.origin;
        TraceLog.debug(16777216, "send request to chat bot " + home.pendingOrigin + "   "+ home);
    }

    protected ChatbotResponse fetchChatReply(Void... voids) {
        // If the task is cancelled before its background step runs, it skips the network call and
        // returns null. deliverChatReply then ignores that null because isCancelled is still true.
        if (isCancelled()) {
            return null;
        } else {
            return ChatbotClient.ask("");
        }
    }

    protected void deliverChatReply(ChatbotResponse response) {
        // A cancelled task or a cleared origin drops the reply and sends no state message, which
        // leaves the handler in whatever state replaced this task.
        if (!isCancelled() && home.origin != null) {
            if (response != null && response.output != null) {
                TraceLog.debug(16777216, "Before chatbot response " + home.pendingOrigin + " mOrigin " + home.origin + "   "+ home);
                //check uri for consistency
                if (home.origin.equals(home.pendingOrigin)) {
                    TraceLog.debug(16777216, "Fire chatbot response   "+ home);
                    Session session = home.coreConnection.asBinder().getSession();
                    // An empty output falls back to the TTS text, so the phrase sent is output
                    // when it has text and textForTts otherwise.
                    String phrase = TextUtils.isEmpty(response.output) ? response.textForTts : response.output;
                    // The phrase becomes a query parameter on the origin URI, and Uri.Builder
                    // encodes it.
                    Uri url = home.origin.buildUpon()
                            .appendQueryParameter("phrase", phrase).build();
                    TraceLog.debug(16777216, " CHATBOT INIT mOrigin = " + home.origin + " uri = " + url + "   "+ home);
                    session.sendRequest(new PendingRequest(url,
                                                           new ComponentName(home,
                                                                             CatchAllAgent.class),
                                                           new ResId(home, R.id.cmd_chatbot_init_fraze),
                                                           null));
                }
                TraceLog.debug(4194304,
                               "onPostExecute 2  send " + HomeState.DIALOG + " handler " + home.stateHandler + "    " + home);
                // A timeout other than -1 schedules FORCED after that many seconds, and FORCED
                // starts another request; for example, a timeout of 5 gives a 5000 ms delay. The
                // what field carries the same millisecond value, but HomeStateHandler uses only
                // obj.
                if (response.timeout != -1) {
                    Message m = Message.obtain(home.stateHandler, (int) (response.timeout * 1000), HomeState.FORCED);
                    home.stateHandler.sendMessageDelayed(m, response.timeout * 1000);
                } else {
                    // A timeout of -1 moves straight to DIALOG, which the handler turns into IDLE
                    // and a new random wait.
                    Message m = Message.obtain(home.stateHandler, 0, HomeState.DIALOG);
                    home.stateHandler.sendMessage(m);
                }
            } else {
                //come back to IDLE state
                TraceLog.debug(4194304,
                               "onPostExecute 1  send " + HomeState.IDLE + " handler " + home.stateHandler + "    " + home);
                // A null response or a null output returns to IDLE, so the handler schedules the
                // next attempt.
                Message m = Message.obtain(home.stateHandler, 0, HomeState.IDLE);
                home.stateHandler.sendMessage(m);
            }
        } else {
            //ignore this erroneous operation
            TraceLog.debug(4194304,
                           "onPostExecute  isCancelled() " + isCancelled() + "    " + home);
        }

    }
}

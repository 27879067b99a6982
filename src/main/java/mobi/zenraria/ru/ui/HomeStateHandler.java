/*
 * Drives the home screen's idle chat bot cycle as a state machine on the handler's thread. Each
 * message's obj is the new HomeState, and handling a message clears every queued message and
 * cancels any running ChatBotRequestTask before acting on it. IDLE schedules READY_TO_INITIATE
 * after a random wait, READY_TO_INITIATE starts a request only when home.canSpeak is set, DIALOG
 * falls back to IDLE, and FORCED starts a request without that check.
 */
package mobi.zenraria.ru.ui;

import android.os.Handler;
import android.os.Message;

import java.util.Random;

import mobi.zenraria.ru.util.TraceLog;

class HomeStateHandler extends Handler {

    final HomeActivity home;
    private Random random = new Random(System.currentTimeMillis());
    private ChatBotRequestTask chatTask;
    private HomeState state = HomeState.IDLE;

    HomeStateHandler(HomeActivity homeActivity) {
        home = homeActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        state = (HomeState) msg.obj;
        // Clearing the queue first keeps at most one pending transition. It must come before the
        // sends below, or it would remove them.
        removeCallbacksAndMessages(null);
        if (chatTask != null) {
            chatTask.cancel(true); //cancel pending requests
        }
        switch (state) {
            case IDLE:
                Message m = Message.obtain(this, 0, HomeState.READY_TO_INITIATE); //planned chat bot initiation
                // nextInt(30000) returns 0 to 29999, so the wait runs from 15000 to 44999 ms.
                sendMessageDelayed(m, 15000 + random.nextInt(30000));
                TraceLog.debug(4194304,
                               "handleMessage from IDLE" + "  " + " send " + HomeState.READY_TO_INITIATE + " handler " + this + "    " + home);
                break;
            case READY_TO_INITIATE:
                //initiate only when allowed
                if (home.canSpeak) {
                    chatTask = new ChatBotRequestTask(home);
                    chatTask.execute();
                } else {
                    //come back to IDLE state
                    sendMessage(Message.obtain(this, 0, HomeState.IDLE));
                    TraceLog.debug(4194304,
                                   "handleMessage from READY_TO_INITIATE" + "  " + " send " + HomeState.IDLE + " handler " + this + "    " + home);
                }
                break;
            case DIALOG:
                Message.obtain(this, 0, HomeState.IDLE).sendToTarget();
                TraceLog.debug(4194304,
                               "handleMessage from DIALOG" + "  " + " send " + HomeState.IDLE + " handler " + this + "    " + home);
                break;
            case FORCED:
                // FORCED skips the canSpeak check that READY_TO_INITIATE applies.
                chatTask = new ChatBotRequestTask(home);
                chatTask.execute();
                break;
        }
    }

}

/*
 * Runs on the UI thread once a Facebook session opens, starting the reward task with action 2.
 */
package mobi.zenraria.ru.ui.shop;

import com.facebook.Session;

class SessionOpenRunnable implements Runnable {
    private final WalletFragment fragment;
    private final Session session;

    SessionOpenRunnable(WalletFragment fragment, Session session) {
        this.fragment = fragment;
        this.session = session;
    }

    @Override
    public void run() {
        new PostRewardTask(fragment, session).execute(2);
    }
}

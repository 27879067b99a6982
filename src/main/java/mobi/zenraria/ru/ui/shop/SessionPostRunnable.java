/*
 * Starts a new ShareTask with code 1904 and the given Facebook session, and keeps it in
 * fragment.helpTask.
 */
package mobi.zenraria.ru.ui.shop;

import com.facebook.Session;

class SessionPostRunnable implements Runnable {

    final GameFragment fragment;
    final Session session;

    SessionPostRunnable(GameFragment fragment, Session session) {
        this.fragment = fragment;
        this.session = session;
    }

    @Override
    public void run() {
        fragment.helpTask = new ShareTask(fragment, session);
        fragment.helpTask.execute(1904);
    }
}

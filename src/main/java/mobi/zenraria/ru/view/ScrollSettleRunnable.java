package mobi.zenraria.ru.view;

/**
 * Posted by HonestScrollView after each scroll step; runs once the position stood still.
 */
class ScrollSettleRunnable implements Runnable {

    final HonestScrollView view;

    ScrollSettleRunnable(HonestScrollView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Runs on the UI thread through View.postDelayed and only forwards to the view.
        view.onScrollSettled();
    }
}

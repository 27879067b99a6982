/*
 * Runnable that calls the game fragment's spendEnergy when run.
 */
package mobi.zenraria.ru.ui.shop;

class RefreshRunnable implements Runnable {

    final GameFragment fragment;

    RefreshRunnable(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.spendEnergy();
    }
}

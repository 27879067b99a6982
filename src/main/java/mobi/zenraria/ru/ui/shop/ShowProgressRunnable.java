/*
 * Runnable that makes the owner's progress indicator visible when run.
 */
package mobi.zenraria.ru.ui.shop;

class ShowProgressRunnable implements Runnable {
    final CharacterFragment owner;

    ShowProgressRunnable(CharacterFragment owner) {
        this.owner = owner;
    }

    public void run() {
        owner.setProgressVisible(true);
    }
}

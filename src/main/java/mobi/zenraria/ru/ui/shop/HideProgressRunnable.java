/*
 * Runnable that hides the owner's progress indicator when run.
 */
package mobi.zenraria.ru.ui.shop;

class HideProgressRunnable implements Runnable {
    final CharacterFragment owner;

    HideProgressRunnable(CharacterFragment owner) {
        this.owner = owner;
    }

    public void run() {
        owner.setProgressVisible(false);
    }
}

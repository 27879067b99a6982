/*
 * Runnable that calls notifyOrDefer on the fragment of its image-load callback.
 */
package mobi.zenraria.ru.ui.shop;

class ImageLoadRunnable implements Runnable {

    final ImageLoadCallback owner;

    ImageLoadRunnable(ImageLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.notifyOrDefer();
    }
}

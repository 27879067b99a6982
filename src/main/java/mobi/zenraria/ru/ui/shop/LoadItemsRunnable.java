package mobi.zenraria.ru.ui.shop;

/**
 * Loads a billing fragment's items once billing is ready; posted to the UI thread.
 */
class LoadItemsRunnable implements Runnable {

    final BillingFragment fragment;

    LoadItemsRunnable(BillingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Runs only after billing has connected, so loadItems may use the service.
        fragment.loadItems();
    }
}

package mobi.zenraria.ru.ui.shop;

/**
 * A shop page's side of a purchase: busy while it runs, told when it succeeded or failed.
 */
public interface LoadingCallbacks {

    /**
     * Busy brackets a purchase; the other calls report how it ended.
     */
    void setBusy(boolean busy);

    void onPurchased();

    void onLoadingFinished();

    void onActionFailed(boolean userError);
}

package mobi.zenraria.ru.ui.shop;

/**
 * The answer to the update dialog; a critical update can't be skipped.
 */
public interface UpdateCallbacks {
    void onUpdateAccepted(boolean isCritical);

    /**
     * Also called when the dialog is cancelled, which only a non-critical dialog allows.
     */
    void onUpdateCancelled(boolean isCritical);
}

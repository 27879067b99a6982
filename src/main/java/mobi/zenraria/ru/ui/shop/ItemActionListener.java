package mobi.zenraria.ru.ui.shop;

/**
 * The two answers of a dialog that offers an action: the primary one and the secondary one.
 */
public interface ItemActionListener {
    void onPrimaryAction();

    /**
     * OkClickListener calls this for the upgrade-failed dialog's OK button.
     */
    void onSecondaryAction();
}

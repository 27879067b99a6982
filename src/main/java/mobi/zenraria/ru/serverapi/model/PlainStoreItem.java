/*
 * Store item subclass that adds nothing to StoreItem.
 */
package mobi.zenraria.ru.serverapi.model;

import java.io.Serializable;

public class PlainStoreItem extends StoreItem implements Serializable {
}

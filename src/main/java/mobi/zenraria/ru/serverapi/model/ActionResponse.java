package mobi.zenraria.ru.serverapi.model;

/**
 * Result of a profile action submit; the awards come through setItems.
 */
public class ActionResponse extends OfferBase {
}

/*
 * Payment methods a billing view request can name; each constant's name is what gets sent.
 */
package mobi.zenraria.ru.serverapi;

public enum PaymentMethod {
    GOOGLE,
    PAYPAL
}

/*
 * Receives an Agreement through onAgree or onDecline, one callback for each outcome.
 */
package mobi.zenraria.ru.ui.shop;

import mobi.zenraria.ru.model.agreement.Agreement;

public interface AgreementListener {
    void onAgree(Agreement agreement);
    void onDecline(Agreement agreement);
}

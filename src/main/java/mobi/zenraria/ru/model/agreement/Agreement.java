package mobi.zenraria.ru.model.agreement;

/**
 * A user agreement that is accepted or declined (AgreementListener). The code reads nothing of it.
 */
public class Agreement {
}

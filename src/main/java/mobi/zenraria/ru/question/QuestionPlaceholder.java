/*
 * Empty package-private class with no fields or methods.
 */
package mobi.zenraria.ru.question;

class QuestionPlaceholder {
}

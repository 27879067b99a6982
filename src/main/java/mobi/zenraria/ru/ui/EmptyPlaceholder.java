/*
 * Declares a package-private class with no members or behavior.
 */
package mobi.zenraria.ru.ui;

 class EmptyPlaceholder {
}

/*
 * Declares an empty package-private class with no fields or methods.
 */
package mobi.zenraria.ru.ui.views;

class ViewPlaceholder {
}

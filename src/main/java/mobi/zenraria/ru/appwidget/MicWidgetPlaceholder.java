/*
 * Declares an empty package-private class with no fields or behaviour.
 */
package mobi.zenraria.ru.appwidget;

class MicWidgetPlaceholder {
}

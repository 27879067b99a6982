/*
 * Declares an empty package-private class with no members.
 */
package mobi.zenraria.ru.core.location;

class LocationPlaceholder {
}

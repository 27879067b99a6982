/*
 * Declares an empty package-private class with no fields or methods.
 */
package mobi.dorvaza.builtin.sports;

class SportsPlaceholder {
}

/*
 * Declares an empty package-private class with no members or behavior.
 */
package mobi.dorvaza.builtin.cinema;

class CinemaSentinel {
}

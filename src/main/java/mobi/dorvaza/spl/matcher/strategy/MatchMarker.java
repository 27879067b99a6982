/*
 * Declares a package-private class with no fields or methods.
 */
package mobi.dorvaza.spl.matcher.strategy;

class MatchMarker {
}

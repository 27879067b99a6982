/*
 * Declares an empty package-private class with no members.
 */
package mobi.dorvaza.core;

class EmptyHolder {
}

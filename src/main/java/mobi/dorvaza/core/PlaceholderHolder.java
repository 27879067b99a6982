/*
 * Empty package-private class with no members or behavior.
 */
package mobi.dorvaza.core;

class PlaceholderHolder {
}

/*
 * Declares an empty package-private class with no fields or methods.
 */
package mobi.dorvaza.builtin.wiki;

class BaseAgent {
}

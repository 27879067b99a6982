/*
 * Declares an empty package-private class with no fields or methods.
 */
package mobi.dorvaza.base.content;

class ContentStub {
}

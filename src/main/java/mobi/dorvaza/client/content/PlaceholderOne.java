/*
 * Declares an empty package-private class with no fields or methods.
 */
package mobi.dorvaza.client.content;

class PlaceholderOne {}

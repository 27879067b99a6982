/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package mobi.dorvaza.base;

class ProcessMarker {}

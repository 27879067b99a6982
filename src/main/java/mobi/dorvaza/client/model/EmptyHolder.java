/*
 * Declares a package-private class whose body is empty.
 */
package mobi.dorvaza.client.model;

class EmptyHolder {
}

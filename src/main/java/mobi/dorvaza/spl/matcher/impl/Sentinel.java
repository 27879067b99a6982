/*
 * Declares an empty package-private class with no members.
 */
package mobi.dorvaza.spl.matcher.impl;

class Sentinel {
}

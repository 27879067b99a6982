/*
 * Declares an empty package-private class with no fields or methods.
 */
package mobi.dorvaza.base;

class VoiceBaseReserve {
}

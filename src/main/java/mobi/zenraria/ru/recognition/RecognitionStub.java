/*
 * Declares an empty package-private class with no members.
 */
package mobi.zenraria.ru.recognition;

class RecognitionStub
{
}

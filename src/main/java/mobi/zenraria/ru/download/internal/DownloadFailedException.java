/*
 * Exception that keeps a code and a text in its own fields; no message is passed to the superclass
 * constructor.
 */
package mobi.zenraria.ru.download.internal;

public class DownloadFailedException
extends Exception {
    int code;
    String message;

    public DownloadFailedException(int n, String string) {
        this.code = n;
        this.message = string;
    }
}

/*
 * A checked Throwable that carries the DownloadRequest it concerns and a numeric error code; both
 * constructors set the message, and the second also chains a cause.
 */
package mobi.zenraria.ru.download.internal;

class DownloadException
extends Throwable {
    public int errorCode;
    final DownloadRequest request;

    public DownloadException(DownloadRequest downloadRequest, int n, String string) {
        super(string);
        this.request = downloadRequest;
        this.errorCode = n;
    }

    public DownloadException(DownloadRequest downloadRequest, int n, String string, Throwable throwable) {
        super(string, throwable);
        this.request = downloadRequest;
        this.errorCode = n;
    }
}

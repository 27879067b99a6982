/*
 * Downloads an HTTP response body into a byte array capped at one million bytes. The constructor
 * configures the request through inherited setters and timeouts. The inherited task hands the
 * response stream and its declared length to parseResponse, which delegates to readBody. readBody
 * fills a buffer sized from the declared length, or from the cap when the length is unknown, and
 * trims the buffer to the bytes actually read.
 */
package mobi.zenraria.ru.network;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.StreamUtils;
import mobi.zenraria.ru.util.TraceLog;

public class BytesRequest extends HttpRequestTask<byte[]> {

    @Override
    protected byte[] parseResponse(InputStream in, int length) {
        return readBody(in, length);
    }

    public BytesRequest(String uri, String acceptContentType) {
        setRequestMethod(0);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Encoding", acceptContentType + ", */*");
        setHeaders(headers);
        setUrl(uri);
        setClientType(2);
        connectTimeout = 10000;
        readTimeout = 30000;
    }

    protected byte[] readBody(InputStream in, int maxSize) {
        try {
            final int maxBodySize = 1000000;

            // A declared length above the cap fails at once with an AppException of type 2, before
            // any byte is read. A length of 0 or less means unknown and falls back to the cap.
            if (maxBodySize < maxSize) {
                TraceLog.error(64, "resource exceeds limits: ", maxSize);
                throw new AppException().setType(2);
            }
            long ticTime = System.currentTimeMillis();
            if (maxSize <= 0) {
                maxSize = maxBodySize;
            }

            byte[] body = new byte[maxSize];
            int total = 0;
            int left = maxSize;
            BufferedInputStream bufin = null;
            try {
                bufin = new BufferedInputStream(in, maxSize);
                // Reads until the stream ends or the buffer is full. Once left reaches 0, read is
                // asked for zero bytes and returns 0, which ends the loop.
                while (true) {
                    int b = bufin.read(body, total, left);
                    if (b <= 0) {
                        break;
                    }
                    total += b;
                    left -= b;
                }
                // Only when reading against the cap and the buffer filled exactly does one further
                // byte mean the body is longer than the cap. A declared length that fills its own
                // buffer is not probed further.
                if (left == 0 && maxSize == maxBodySize && bufin.read() != -1) {
                    TraceLog.error(64, "resource exceeds limits: ", maxBodySize);
                    throw new AppException().setType(2);
                }
            } finally {
                StreamUtils.closeQuietly(bufin);
                TraceLog.debug(64, "[TIME] http BYTES(ms)= ", System.currentTimeMillis() - ticTime);
            }
            // Example: an unknown length reads into a 1,000,000-byte buffer, so a 4,000-byte body
            // comes back as a 4,000-byte copy, while a body that fills the buffer is returned
            // without copying.
            return total == body.length ? body : Arrays.copyOf(body, total);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}

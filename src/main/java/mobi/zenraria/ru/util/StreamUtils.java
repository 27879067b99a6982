/*
 * Small helpers for closing streams and for converting between a stream and a UTF-8 string, all
 * held in memory.
 */
package mobi.zenraria.ru.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stream helpers.
 */
public class StreamUtils {

    /** Closes the stream, ignoring null and errors. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /** Reads the whole stream as UTF-8. */
    public static String readString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read gives -1 only at end of stream; a short read just loops again.
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Decoding once at the end keeps multi-byte characters split across chunks whole.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static InputStream toStream(String s) {
        // The inverse of readString; a null string throws NullPointerException.
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }
}

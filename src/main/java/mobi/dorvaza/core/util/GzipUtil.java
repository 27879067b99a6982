/*
 * In-memory gzip helpers: compress writes the bytes through GZIPOutputStream into a byte buffer,
 * and decompress reads a gzip stream back in 1024-byte chunks.
 */
package mobi.dorvaza.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {
    public static byte[] compress(byte[] bs) throws IOException {
        ByteArrayOutputStream destination = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(destination);
        gzipOutputStream.write(bs);
        // finish writes the remaining compressed data and the trailer without closing the stream,
        // so the buffer holds a complete gzip stream.
        gzipOutputStream.finish();
        return destination.toByteArray();
    }

    public static byte[] decompress(byte[] bs) throws IOException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bs);
        GZIPInputStream zin = new GZIPInputStream(inputStream);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bbuf = new byte[1024];
        while (true) {
            // read returns -1 at the end of the data, which ends the loop.
            int n = zin.read(bbuf);
            if (n <= 0)
                break;
            out.write(bbuf, 0, n);
        }
        return out.toByteArray();
    }
}

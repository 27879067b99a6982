/*
 * Stand-in for Android's removed internal class com.android.internal.http.multipart.FilePart:
 * a file sent as one form-data part.
 */
package com.android.internal.http.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes only the Content-Disposition and Content-Type headers, with no charset and no
 * Content-Transfer-Encoding line, both of which the public class also writes.
 */
public class FilePart extends Part {

    private final File file;
    private final byte[] header;

    public FilePart(String name, File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        this.file = file;
        this.header = ("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName()
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected void send(OutputStream out) throws IOException {
        out.write(header);
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }

    @Override
    protected long length() {
        return header.length + file.length();
    }
}

/*
 * Stand-in for Android's removed internal class com.android.internal.http.multipart.MultipartEntity:
 * an HttpClient entity writing its parts as multipart/form-data.
 */
package com.android.internal.http.multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * isRepeatable always answers true in this stub, unlike the public class, which answers true only
 * when every part is repeatable; the boundary here is a random UUID's hex digits.
 */
public class MultipartEntity extends AbstractHttpEntity {

    private final Part[] parts;
    private final String boundary = UUID.randomUUID().toString().replace("-", "");

    public MultipartEntity(Part[] parts) {
        this.parts = parts;
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        long length = ("--" + boundary + "--\r\n").length();
        for (Part part : parts) {
            long partLength = part.length();
            if (partLength < 0) {
                return -1;
            }
            length += ("--" + boundary + "\r\n").length() + partLength + 2;
        }
        return length;
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (Part part : parts) {
            out.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.US_ASCII));
            part.send(out);
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}

/*
 * Stand-in for Android's removed internal class com.android.internal.http.multipart.Part:
 * one part of a multipart/form-data body.
 */
package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;

public abstract class Part {

    /** Writes the part's headers (after the boundary line) and its content. */
    protected abstract void send(OutputStream out) throws IOException;

    /** Length of what send writes, -1 if unknown. */
    protected abstract long length();
}

/*
 * Copies an input stream into the file behind a ParcelFileDescriptor and then closes both streams.
 */
package org.fenmevex.moml.core.framework;

import android.os.ParcelFileDescriptor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamCopier {
    private StreamCopier() {
    }

    public static void copyStreamToDescriptor(ParcelFileDescriptor pfd, InputStream in) {
        // Each read writes exactly the count it returned, through an 8 KB buffer.
        byte[] readBuffer = new byte[8192];

        FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor());
        try {
            int n;
            // The loop ends when read returns -1 at end of stream; a 0-byte read writes nothing
            // and continues.
            while ((n = in.read(readBuffer)) >= 0) {
                out.write(readBuffer, 0, n);
            }
        } catch (IOException e) {
            // continue to close
        } finally {
            // A read or write error ends the copy silently, and close errors are ignored, so a
            // caller cannot tell a partial copy from a full one.
            try {
                in.close();
            } catch (IOException e) {
            }
            try {
                out.close();
            } catch (IOException e) {
            }
        }
    }
}

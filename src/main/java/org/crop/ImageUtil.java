/*
 * Copies everything left in an input stream to an output stream through a 4096-byte buffer;
 * neither stream is flushed or closed here.
 */
package org.crop;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtil {

    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        int count;
        while ((count = input.read(buffer)) != -1) {
            // Only the count actually read is written, so a short last chunk adds no stale buffer
            // bytes.
            output.write(buffer, 0, count);
        }
    }
}

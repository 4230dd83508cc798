/*
 * Compresses everything read from a stream into an in-memory gzip byte array; the caller keeps
 * ownership of the input stream.
 */
package app.compress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipUtils {
    /**
     * Read chunk size; it must stay above zero, since a zero-length buffer makes read return 0 and
     * the loop never ends.
     */
    public static int bufferSize = 4096;

    /**
     * Gzip of the stream's bytes.
     */
    public static byte[] compress(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The try block closes the gzip stream, which writes its trailer, before toByteArray runs.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            byte[] buffer = new byte[bufferSize];
            int read;
            while ((read = in.read(buffer)) != -1) {
                gzip.write(buffer, 0, read);
            }
        }
        return out.toByteArray();
    }
}

/*
 * Reads an input stream into a string, throwing IOException when reading fails.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;

public interface StreamReader {
    String readStream(InputStream inputStream) throws IOException;
}

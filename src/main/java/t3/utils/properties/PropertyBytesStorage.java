/*
 * Reads and writes a property store's serialized form as one byte array.
 */
package t3.utils.properties;

import java.io.IOException;

public interface PropertyBytesStorage {
    byte[] readBytes() throws IOException;

    void writeBytes(byte[] data) throws IOException;
}

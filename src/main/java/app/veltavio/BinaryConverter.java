/*
 * Produces BSON Binary values by wrapping byte arrays and by encoding a boolean as a single byte.
 */
package app.veltavio;

import org.bson.types.Binary;

class BinaryConverter extends ValueConverter {
   
    @Override
    public Object fromBytes(byte[] bytes) {
        // Null input gives an empty Binary.
        return new Binary(bytes != null ? bytes : new byte[0]);
    }

    @Override
    public Object fromBoolean(Boolean b) {
        return fromBytes(new byte[]{ b.booleanValue() ? (byte) 1 : (byte) 0 });
    }
}

/*
 * Writes a BSON Binary as a Java constructor call. The subtype goes through BinaryTypeNames and is
 * cast to byte, and the payload becomes an inline byte array literal. The Binary import is
 * registered with the owner.
 */
package t3.utils.shell.document;

import java.io.StringWriter;

import org.bson.types.Binary;

import t3.utils.BinaryTypeNames;
import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class BinarySerializer extends BaseValueSerializer {
	final MongoShellSerializer owner;

	BinarySerializer(MongoShellSerializer owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(Object value, StringBuilder buffer, FormatOptions options) {
	    Binary binary = (Binary)value;
	    owner.importClass("org.bson.types.Binary");
	    StringWriter writer = new StringWriter();
	    byte[] bytes = binary.getData();
	    // Spaces pad the list only when there are bytes, so bytes 1, 2, 3 give { 1, 2, 3 } and no
	    // bytes give {}.
	    if(bytes.length > 0) writer.write(" ");
	    for(int i = 0; i < bytes.length; i++) {
	    	if(i > 0) writer.write(", ");
	    	// Byte.toString prints signed values, so a stored 0xFF appears as -1, which is a valid
	    	// Java byte literal.
	    	writer.write(Byte.toString(bytes[i]));
	    }
	    if(bytes.length > 0) writer.write(" ");
	    append(buffer, "new Binary((byte) " + BinaryTypeNames.nameOf(binary.getType()) + ", new byte[] {" + writer.toString() + "})");
	}
}

/*
 * Writes a list as a Java Arrays.asList(...) expression. It registers the java.util.Arrays import
 * with the owner and hands each element to writeValue. A non-empty list gets one element per line
 * inside the parentheses; an empty list gives Arrays.asList() on one line.
 */
package t3.utils.shell.document;

import t3.utils.FormatOptions;
import t3.utils.codegen.CollectionSerializer;
import t3.utils.export.format.serializer.SerializerConfig;
import app.utils.uuid.bson.SizedIterable;
import app.utils.uuid.bson.WrapperFactory;

class ArrayListSerializer extends CollectionSerializer {
	final MongoShellSerializer owner;

	public ArrayListSerializer(MongoShellSerializer owner, SerializerConfig serializer, WrapperFactory factory) {
		super(owner, serializer, factory);
		this.owner = owner;
	}

	@Override
	public void serialize(Object value, StringBuilder buffer, FormatOptions options) {
		SizedIterable written = create(value);
		owner.importClass("java.util.Arrays");
		// A non-empty list takes two indent levels, here and just below. The outdents after the
		// loop release both, under the same size test, so the depth ends where it started.
		if(written.getSize() > 0) indent();
		append(buffer, "Arrays.asList(");
		if(written.getSize() > 0) {
			indent();
			owner.newLine(buffer);
		}

		int i = 0;
		for(Object obj: written) {
			writeValue(obj, buffer, options);
			// A comma and a line break follow every element except the last. With three elements,
			// i becomes 1 and 2 while still below the size, so exactly two commas are written.
			if(++i < written.getSize()) {
		    	append(buffer, ",");
		    	owner.newLine(buffer);
		    }
		}

		if(written.getSize() > 0) {
			outdent();
			owner.newLine(buffer);
		}
		append(buffer, ")");
		if(written.getSize() > 0) outdent();
	}
}

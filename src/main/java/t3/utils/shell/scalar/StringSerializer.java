/*
 * Writes a String as a quoted literal produced by the owner's quote method. It registers no
 * import, because String needs none in Java.
 */
package t3.utils.shell.scalar;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class StringSerializer extends BaseValueSerializer {
	final MongoJavaCodeGenerator owner;

	StringSerializer(MongoJavaCodeGenerator owner) {
		this.owner = owner;
	}

	@Override
	public void write(Object value, StringBuilder buffer, FormatOptions options) {
		String string = (String)value;
		append(buffer, owner.quote(string));
	}
}

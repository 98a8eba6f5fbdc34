/*
 * Writes an Integer as its plain decimal digits with no suffix, since an unsuffixed Java literal
 * such as -7 is already int.
 */
package t3.utils.shell.scalar;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class IntegerSerializer extends BaseValueSerializer {
	final MongoJavaCodeGenerator owner;

	IntegerSerializer(MongoJavaCodeGenerator owner) {
		this.owner = owner;
	}

	@Override
	public void write(Object value, StringBuilder buffer, FormatOptions options) {
		String str = ((Integer)value).toString();
		append(buffer, str);
	}
}

/*
 * Turns a BSON Code value into a "new Code(...)" expression whose JavaScript source is escaped and
 * quoted by the formatter, and records the Code import.
 */
package t3.utils.f.scalars;

import org.bson.types.Code;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class CodeSerializer extends BaseValueSerializer {
    final JavaBsonFormatter registry;

    CodeSerializer(JavaBsonFormatter registry) {
        super();

        this.registry = registry;
    }

    @Override
    public void write(Object value, StringBuilder output, FormatOptions options) {
        Code code = (Code)value;
        registry.addImport("org.bson.types.Code");

        append(output, "new Code(" + registry.quote(code.getCode()) + ")");
    }
}

/*
 * Writes an ObjectId as a BSON::ObjectId.from_string call on its quoted 24-character hex form, so
 * the Ruby side rebuilds the same id.
 */
package t3.utils.codegen.ruby;

import org.bson.types.ObjectId;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class RubyObjectIdSerializer extends BaseValueSerializer {
    final RubySerializer root;

    RubyObjectIdSerializer(RubySerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        ObjectId oid = (ObjectId) value;
        root.addImport("bson");

        append(buf, String.format("BSON::ObjectId.from_string(%s)", RubySerializer.quote(oid.toHexString())));
    }
}

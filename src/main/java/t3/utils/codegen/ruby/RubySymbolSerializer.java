package t3.utils.codegen.ruby;

import org.bson.types.Symbol;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

/**
 * Writes a BSON symbol as a Ruby symbol; the quoted form :"..." takes any text.
 */
class RubySymbolSerializer extends BaseValueSerializer {
    final RubySerializer root;

    RubySymbolSerializer(RubySerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        append(buf, ":" + RubySerializer.quote(((Symbol) value).getSymbol()));
    }
}

/*
 * Writes a BSON Symbol as a new Symbol call on the quoted text from its toString. The
 * org.bson.types.Symbol import is registered first so the generated expression can name the type.
 */
package t3.utils.f.scalars;

import org.bson.types.Symbol;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class SymbolSerializer extends BaseValueSerializer {

    final JavaBsonFormatter owner;

    SymbolSerializer(JavaBsonFormatter owner) {
        this.owner = owner;
    }

    /**
     * @see BaseValueSerializer#write(Object, StringBuilder, FormatOptions)
     */
    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        Symbol value = (Symbol) item;
        owner.addImport("org.bson.types.Symbol");
        append(buff, "new Symbol(" + owner.quote(value.toString()) + ")");
    }

}

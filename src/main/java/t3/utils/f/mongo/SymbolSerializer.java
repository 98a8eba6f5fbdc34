package t3.utils.f.mongo;

import org.bson.types.Symbol;
import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

/**
 * Writes a Symbol as a BSONSymbol holding its text.
 */
class SymbolSerializer extends BaseValueSerializer
{
    final MongoSerializer owner;

    SymbolSerializer(MongoSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        Symbol value = (Symbol) item;
        owner.addImport("BSONSymbol");
        append(buff, "new BSONSymbol(" + owner.quote(value.getSymbol()) + ")");
    }

}

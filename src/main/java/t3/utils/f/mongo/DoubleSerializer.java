package t3.utils.f.mongo;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

/**
 * Writes a Double as a Double, so whole values stay doubles; NaN and the infinities use the JavaScript names.
 */
class DoubleSerializer extends BaseValueSerializer
{
    final MongoSerializer owner;

    DoubleSerializer(MongoSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        Double value = (Double) item;
        String text;
        if (value.isNaN()) {
            text = "NaN";
        } else if (value.isInfinite()) {
            text = value > 0 ? "Infinity" : "-Infinity";
        } else {
            text = value.toString();
        }
        owner.addImport("Double");
        append(buff, "new Double(" + text + ")");
    }

}

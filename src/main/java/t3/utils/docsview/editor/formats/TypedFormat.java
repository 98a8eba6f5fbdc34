package t3.utils.docsview.editor.formats;

import java.time.Instant;
import java.util.Date;
import java.util.List;

import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import app.utils.document.FieldType;
import app.utils.uuid.DocumentConverter;
import app.utils.uuid.DocumentSerializer;
import t3.utils.EvaluationContext;
import t3.utils.mongo.json.parser.JsonParser2;

/**
 * The text form of a value of one field type. Strings are taken as typed, numbers, booleans,
 * dates (ISO-8601) and ObjectIds (24 hex digits) in their plain form, everything else in shell
 * notation (a document, an array, /regex/, BinData(...), Timestamp(...), ...), which must give a
 * value of the type.
 */
public class TypedFormat implements ValueFormat {

    private final FieldType type;

    public TypedFormat(FieldType type) {
        this.type = type;
    }

    public FieldType getType() {
        return type;
    }

    @Override
    public Object parse(String text) throws Exception {
        String t = text == null ? "" : text.trim();
        switch (type) {
        case STRING:
            return text == null ? "" : text;
        case NULL:
            return null;
        case NUMBER:
            return Double.parseDouble(t);
        case NUMBER_INT:
            return Integer.parseInt(t);
        case NUMBER_LONG:
            return Long.parseLong(t);
        case NUMBER_DECIMAL:
            return Decimal128.parse(t);
        case BOOLEAN:
            if (t.equalsIgnoreCase("true"))
                return true;
            if (t.equalsIgnoreCase("false"))
                return false;
            throw new IllegalArgumentException("Expected true or false");
        case OBJECT_ID:
            if (!ObjectId.isValid(t))
                throw new IllegalArgumentException("Expected 24 hexadecimal digits");
            return new ObjectId(t);
        case DATE:
            if (!t.startsWith("ISODate") && !t.startsWith("new"))
                return Date.from(Instant.parse(t));
            return shellValue(t);
        case OBJECT:
        case DOCUMENT:
            return new JsonParser2().parseDocument(t, false, true);
        case ARRAY:
            return DocumentConverter.toList(new JsonParser2().parseArray(t.isEmpty() ? "[]" : t));
        case CODE_WITH_SCOPE:
            // Written as extended JSON ({"$code": ..., "$scope": {...}}), which the BSON reader reads back.
            Object code = org.bson.Document.parse("{\"v\": " + t + "}").get("v");
            if (!(code instanceof org.bson.types.CodeWithScope))
                throw new IllegalArgumentException("Expected {\"$code\": ..., \"$scope\": {...}}");
            return code;
        default:
            return shellValue(t);
        }
    }

    private Object shellValue(String text) throws Exception {
        Object value = new DocumentSerializer().serializeValue(new JsonParser2().parse(text, true));
        FieldType actual = DocumentConverter.fieldTypeOf(value);
        if (actual != type)
            throw new IllegalArgumentException("Expected a value of type " + type.getDescription() + ", found "
                    + actual.getDescription());
        return value;
    }

    @Override
    public String format(Object value, EvaluationContext context) {
        if (value == null)
            return type == FieldType.STRING ? "" : "null";
        if (value instanceof String)
            return (String) value;
        if (value instanceof Number || value instanceof Boolean || value instanceof Decimal128)
            return value.toString();
        if (value instanceof ObjectId)
            return ((ObjectId) value).toHexString();
        if (value instanceof Date)
            return ((Date) value).toInstant().toString();
        return (context == null ? new DocumentSerializer() : context).formatValue(value, true);
    }
}

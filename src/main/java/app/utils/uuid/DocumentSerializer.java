package app.utils.uuid;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.UuidRepresentation;
import org.bson.codecs.Codec;
import org.bson.codecs.DocumentCodec;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import com.mongodb.MongoClientSettings;

import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldList;
import app.utils.document.FieldType;
import dbtool.utils.export.ExportFormat;
import t3.utils.DisplayFormat;
import t3.utils.EvaluationContext;
import t3.utils.FormatOptions;
import t3.utils.FormattedText;

/**
 * Turns document-tree fields into values and text in the MongoDB shell notation the views show
 * and the JSON editors read back (ObjectId("..."), ISODate("..."), NumberLong(...)). As an
 * EvaluationContext it evaluates a field to the value a query or update sends to the server.
 */
public class DocumentSerializer implements EvaluationContext {

    /**
     * UUIDs are written as standard binary (subtype 4), the form the driver sends them in, until
     * {@link #configure} sets the encoding the user chose. The driver's codecs write the values a
     * plain document codec has none for (a DBRef).
     */
    private static volatile Codec<Document> CODEC = new DocumentCodec(MongoClientSettings.getDefaultCodecRegistry()).withUuidRepresentation(UuidRepresentation.STANDARD);

    /** Writes UUIDs in the encoding of the settings from now on (at start and when they change). */
    public static void configure(t3.utils.properties.AppSettings settings) {
        CODEC = new DocumentCodec(MongoClientSettings.getDefaultCodecRegistry()).withUuidRepresentation(representationOf(settings.uuidRepresentation()));
    }

    /** The driver's UUID representation for a UUID encoding of the settings; raw is the standard one. */
    public static UuidRepresentation representationOf(t3.utils.ad.enums.UuidEncoding encoding) {
        switch (encoding) {
            case CSUUID:
                return UuidRepresentation.C_SHARP_LEGACY;
            case JUUID:
                return UuidRepresentation.JAVA_LEGACY;
            case PYUUID:
                return UuidRepresentation.PYTHON_LEGACY;
            default:
                return UuidRepresentation.STANDARD;
        }
    }

    private static final JsonWriterSettings MULTILINE = JsonWriterSettings.builder().outputMode(JsonMode.SHELL)
            .indent(true).indentCharacters("  ").build();

    private static final JsonWriterSettings SINGLE_LINE = JsonWriterSettings.builder().outputMode(JsonMode.SHELL)
            .build();

    /** The field types a value can be converted from or to, one value at a time. */
    private static final List<FieldType> CONVERTIBLE = List.of(FieldType.STRING, FieldType.NUMBER, FieldType.NUMBER_INT,
            FieldType.NUMBER_LONG, FieldType.NUMBER_DECIMAL, FieldType.BOOLEAN, FieldType.DATE, FieldType.OBJECT_ID,
            FieldType.NULL);

    /**
     * The value a field stands for on the server: objects become Documents, arrays Lists, the
     * rest is the stored value.
     */
    public Object serializeValue(DocumentField2 field) {
        if (field == null)
            return null;
        if (field instanceof FieldList)
            return DocumentConverter.toDocument((FieldList) field);
        if (field instanceof ArrayField)
            return DocumentConverter.toList((ArrayField) field);
        return field.getValue();
    }

    /**
     * The field's value as indented shell JSON; the text the JSON view shows and searches run on.
     */
    public String serialize(DocumentField2 field) {
        return toShellJson(serializeValue(field), MULTILINE);
    }

    /**
     * The field's value as one line of shell JSON, for labels such as a document's _id.
     */
    public String toJson(DocumentField2 field) {
        return toShellJson(serializeValue(field), SINGLE_LINE);
    }

    /**
     * The value as the user reads it: a string as is, a date in ISO form, anything else as one
     * line of shell JSON.
     */
    public String formatValueText(DocumentField2 field) {
        Object value = serializeValue(field);
        if (value instanceof String)
            return (String) value;
        if (value instanceof Date)
            return formatDate((Date) value);
        return toShellJson(value, SINGLE_LINE);
    }

    public Formatter createFormatter() {
        return new Formatter();
    }

    public Formatter formatter() {
        return createFormatter();
    }

    public Formatter useDefaultFormat() {
        return createFormatter();
    }

    public Formatter getPrinter() {
        return createFormatter();
    }

    /** The creation time an ObjectId carries in its first four bytes. */
    public Date objectIdToDate(ObjectId id) {
        return id.getDate();
    }

    /** ISO-8601 in UTC with milliseconds, as ISODate(...) shows it. */
    public String formatDate(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    public FieldType typeOf(Object value) {
        return DocumentConverter.fieldTypeOf(value);
    }

    public static boolean isConvertible(FieldType type) {
        return CONVERTIBLE.contains(type);
    }

    /**
     * A type whose values are converted one distinct value at a time when a field changes type in
     * many documents; containers and the rarer BSON types are written over by type instead.
     */
    public static boolean isSkippable(FieldType type) {
        return isConvertible(type);
    }

    /**
     * Follows the names of the path nodes through nested documents and arrays (array steps are
     * element indexes); null when a step is missing.
     */
    public static Object getNestedValue(Document doc, List<? extends DocumentField2> path) {
        Object current = doc;
        for (DocumentField2 node : path) {
            if (current instanceof Document) {
                current = ((Document) current).get(node.getName());
            } else if (current instanceof List) {
                try {
                    current = ((List) current).get(Integer.parseInt(node.getName()));
                } catch (RuntimeException e) {
                    return null;
                }
            } else {
                return null;
            }
            if (current == null)
                return null;
        }
        return current;
    }

    private static String toShellJson(Object value, JsonWriterSettings settings) {
        // The value is wrapped in a one-key document so scalars, lists and documents share one
        // writer; the key and braces of the wrapper are cut off again.
        String json = new Document("v", value).toJson(settings, CODEC);
        int start = json.indexOf(':') + 1;
        int end = json.lastIndexOf('}');
        String inner = json.substring(start, end).trim();
        if (settings.isIndent()) {
            // One indent level belongs to the wrapper; it is taken off every following line.
            inner = inner.replace("\n  ", "\n");
        }
        return inner;
    }

    // EvaluationContext

    @Override
    public Object getDefaultValue(FieldType fieldType) {
        switch (fieldType) {
        case STRING:
            return "";
        case NUMBER:
            return 0.0;
        case NUMBER_INT:
            return 0;
        case NUMBER_LONG:
            return 0L;
        case NUMBER_DECIMAL:
            return Decimal128.parse("0");
        case BOOLEAN:
            return false;
        case DATE:
            return new Date();
        case OBJECT_ID:
            return new ObjectId();
        case TIMESTAMP:
            return new BsonTimestamp((int) Instant.now().getEpochSecond(), 1);
        case OBJECT:
        case DOCUMENT:
            return new Document();
        case ARRAY:
            return new ArrayList<>();
        default:
            return null;
        }
    }

    /**
     * A document root evaluates to its key (_id) value, any other field to its server value.
     */
    @Override
    public Object getValueOf(DocumentField2 documentField) {
        if (documentField instanceof DocumentField)
            return ((DocumentField) documentField).evaluateSelf(this);
        return serializeValue(documentField);
    }

    @Override
    public FieldType getDatatypeOf(Object value) {
        return typeOf(value);
    }

    @Override
    public boolean isDatatypeCompatible(String newTypeName, FieldType oldType) {
        FieldType newType = FieldType.fromString(newTypeName);
        return newType == oldType || (isConvertible(newType) && isConvertible(oldType));
    }

    @Override
    public FieldType[] getDatatypesByDisplayOrder() {
        return FieldType.getSelectableTypes();
    }

    @Override
    public String getDisplayValue(DocumentField2 documentField) {
        return toJson(documentField);
    }

    @Override
    public String getTextValue(DocumentField2 documentField) {
        return formatValueText(documentField);
    }

    @Override
    public String formatValue(Object value, boolean quotesForStrings) {
        if (value instanceof String && !quotesForStrings)
            return (String) value;
        return toShellJson(value, SINGLE_LINE);
    }

    @Override
    public boolean isNull(DocumentField2 documentField) {
        return documentField == null || documentField.getType() == FieldType.NULL || documentField.getValue() == null
                && !documentField.isContainer();
    }

    @Override
    public String getFormatName() {
        return "MongoDB Shell";
    }

    @Override
    public DisplayFormat getDefaultFormat() {
        return createFormatter();
    }

    @Override
    public DisplayFormat createFormat(ExportFormat exportFormat) {
        return createFormatter();
    }

    /**
     * Whether a value of the type can be edited in a table cell under that name: the convertible
     * scalar types as text, binary, code and DBRef values in their own editors; and no name an
     * update path cannot address (one starting with "$" or holding a dot).
     */
    public boolean accepts(String name, FieldType type) {
        return name != null && !name.startsWith("$") && !name.contains(".") && (CONVERTIBLE.contains(type)
                || type == FieldType.BINARY || type == FieldType.CODE || type == FieldType.DBREF);
    }

    /**
     * Converts one value between the convertible types; null when the value cannot be read as the
     * target type (for example "abc" as a number).
     */
    @Override
    public Object convert(FieldType fromType, Object value, FieldType toType) {
        if (value == null || toType == FieldType.NULL)
            return null;
        if (fromType == toType)
            return value;
        try {
            switch (toType) {
            case STRING:
                if (value instanceof Date)
                    return formatDate((Date) value);
                if (value instanceof ObjectId)
                    return ((ObjectId) value).toHexString();
                return String.valueOf(value);
            case NUMBER:
                return toBigDecimal(value).doubleValue();
            case NUMBER_INT:
                return toBigDecimal(value).intValueExact();
            case NUMBER_LONG:
                return toBigDecimal(value).longValueExact();
            case NUMBER_DECIMAL:
                return new Decimal128(toBigDecimal(value));
            case BOOLEAN:
                if (value instanceof Boolean)
                    return value;
                if (value instanceof String)
                    return parseBoolean((String) value);
                return toBigDecimal(value).signum() != 0;
            case DATE:
                if (value instanceof ObjectId)
                    return ((ObjectId) value).getDate();
                if (value instanceof String)
                    return Date.from(Instant.parse(((String) value).trim()));
                return new Date(toBigDecimal(value).longValueExact());
            case OBJECT_ID:
                return new ObjectId(String.valueOf(value).trim());
            default:
                return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Boolean parseBoolean(String text) {
        String t = text.trim();
        if (t.equalsIgnoreCase("true"))
            return true;
        if (t.equalsIgnoreCase("false"))
            return false;
        throw new IllegalArgumentException("not a boolean: " + text);
    }

    private static BigDecimal toBigDecimal(Object value) {
        if (value instanceof Decimal128)
            return ((Decimal128) value).bigDecimalValue();
        if (value instanceof Boolean)
            return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
        if (value instanceof Date)
            return BigDecimal.valueOf(((Date) value).getTime());
        if (value instanceof Number)
            return new BigDecimal(value.toString());
        return new BigDecimal(value.toString().trim());
    }

    /**
     * Writes fields and documents as shell JSON text for the views and the clipboard.
     */
    public class Formatter extends DisplayFormat {

        /**
         * FIELD_VALUE_ONLY writes the value, FIELD_WITH_FULL_PATHNAME the dotted path and the
         * value ("a.b" : 1); any other option writes the field as formatField does.
         */
        public FormattedText format(DocumentField2 field, FormatOptions options) {
            if (options == FormatOptions.FIELD_VALUE_ONLY)
                return text(DocumentSerializer.this.serialize(field));
            if (options == FormatOptions.FIELD_WITH_FULL_PATHNAME)
                return text(quote(field.describe()) + " : " + DocumentSerializer.this.serialize(field));
            return formatField(field);
        }

        /**
         * A whole document is written as its value; any other field as its name and value.
         */
        public FormattedText formatField(DocumentField2 field) {
            if (field instanceof DocumentField)
                return text(DocumentSerializer.this.serialize(field));
            return text(quote(field.getName()) + " : " + DocumentSerializer.this.serialize(field));
        }

        public FormattedText formatDocument(Document document) {
            return text(toShellJson(document, MULTILINE));
        }

        public FormattedText serialize(Object value) {
            if (value instanceof DocumentField2)
                return format((DocumentField2) value, FormatOptions.FIELD_VALUE_ONLY);
            return text(toShellJson(value, MULTILINE));
        }

        public FormattedText print(DocumentField2 field) {
            return formatField(field);
        }

        private String quote(String name) {
            return toShellJson(name, SINGLE_LINE);
        }

        private FormattedText text(String s) {
            FormattedText t = new FormattedText();
            t.text = s;
            return t;
        }
    }
}

/*
 * Holds the PHP string quoting rules and the table that maps Java and BSON value types to the
 * serializers that render them as PHP code. Each serializer gets this object as its owner, through
 * which it adds imports, queues suffix comments and ends lines. Serializers built with a second
 * this argument also get it as their config. That lets them call writeValue to render nested
 * values through the same table.
 */
package t3.utils.codegen.php;

import com.mongodb.DBRef;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.JavaUnicodeEscaper;
import org.apache.commons.lang3.text.translate.LookupTranslator;
import org.bson.BsonDbPointer;
import org.bson.BsonNull;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;

import t3.utils.codegen.AbstractMongoSerializer;
import app.utils.uuid.bson.FactoryRegistry;
import t3.utils.export.format.context.ExportContext;

class PhpSerializer extends AbstractMongoSerializer {
    private static final CharSequenceTranslator singleQuoteEscaper = new LookupTranslator(
            new String[][]{
                    {"\\", "\\\\"},
                    {"'", "\\'"}});

    /**
     * Used only for strings that contain control characters. $ is escaped so PHP does not read it
     * as the start of a variable inside double quotes, and the remaining characters below 0x20 go
     * through JavaUnicodeEscaper.
     */
    private static final CharSequenceTranslator doubleQuoteEscaper = new LookupTranslator(
            new String[][]{
                    {"\\", "\\\\"},
                    {"\n", "\\n"},
                    {"\r", "\\r"},
                    {"\t", "\\t"},
                    {"\f", "\\f"},
                    {"$", "\\$"},
                    {"\"", "\\\""}})
            .with(JavaUnicodeEscaper.below(0x20));

    /**
     * Serves only as a test: removing every backslash and escaping characters below 0x20 means its
     * result contains a backslash exactly when the input has a control character.
     */
    private static final CharSequenceTranslator stripBackslashEscaper = new LookupTranslator(
            new String[][]{{"\\", ""}})
            .with(JavaUnicodeEscaper.below(0x20));

    /**
     * Picks single quotes unless the value has a control character, since single-quoted PHP
     * strings cannot escape those. For example, a'b becomes 'a\'b', while a line break inside the
     * value forces double quotes, where it is written as \n.
     */
    public static String quoteString(String value) {
        if (stripBackslashEscaper.translate(value).contains("\\")) {
            return "\"" + doubleQuoteEscaper.translate(value) + "\"";
        } else {
            return "'" + singleQuoteEscaper.translate(value) + "'";
        }
    }

    public PhpSerializer(ExportContext ctx) {
        setExportContext(ctx);
        registerSerializer(ArrayList.class, new ArraySerializer(this, this, FactoryRegistry.factoryFor(ArrayList.class)));
        registerSerializer(Document.class, new ArraySerializer(this, this, FactoryRegistry.factoryFor(Document.class)));
        registerSerializer(Map.Entry.class, new MapEntrySerializer(this, this));

        registerSerializer(DBRef.class, new DBRefSerializer(this, this));
        registerSerializer(BsonDbPointer.class, new DBRefSerializer(this, this));

        registerSerializer(CodeWScope.class, new CodeWithScopeSerializer(this, this));
        registerSerializer(CodeWithScope.class, new CodeWithScopeSerializer(this, this));

        registerSerializer(ObjectId.class, new ObjectIdSerializer(this));
        registerSerializer(Pattern.class, new RegexSerializer(this));
        registerSerializer(BsonRegularExpression.class, new RegexSerializer(this));
        registerSerializer(Date.class, new DateSerializer(this));
        registerSerializer(BsonTimestamp.class, new TimestampSerializer(this));
        registerSerializer(Binary.class, new BinarySerializer(this));

        registerSerializer(MaxKey.class, new MaxKeySerializer(this));
        registerSerializer(MinKey.class, new MinKeySerializer(this));
        registerSerializer(Decimal128.class, new Decimal128Serializer(this));
        registerSerializer(Integer.class, new IntegerSerializer(this));
        registerSerializer(Long.class, new LongSerializer(this));
        registerSerializer(String.class, new StringSerializer(this));
        registerSerializer(Code.class, new CodeSerializer(this));
        registerSerializer(Double.class, new DoubleSerializer(this));
        registerSerializer(Boolean.class, new BooleanSerializer(this));
        registerSerializer(BsonNull.class, new NullSerializer(this));
        // The null key registers the serializer for Java null values, alongside the BsonNull entry
        // for the BSON null type.
        registerSerializer(null, new NullSerializer(this));

    }
}

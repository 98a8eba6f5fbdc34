package t3.utils.codegen.bson;

import com.mongodb.DBRef;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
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
import org.bson.types.Symbol;

import app.utils.uuid.bson.FactoryRegistry;
import t3.utils.codegen.AbstractMongoSerializer;
import t3.utils.export.format.context.ExportContext;

/**
 * Registers a value serializer per Java or BSON type so that values are written as C# source
 * building BsonValues of the .NET driver.
 */
public class BsonSerializer extends AbstractMongoSerializer {

    public BsonSerializer(ExportContext ctx) {
        init(ctx);
        register(ArrayList.class, new ArraySerializer(this, this, FactoryRegistry.factoryFor(ArrayList.class)));
        register(Document.class, new DocumentSerializer(this, this, FactoryRegistry.factoryFor(Document.class)));
        register(Map.Entry.class, new EntrySerializer(this, this));
        register(DBRef.class, new DbRefSerializer(this, this));
        register(BsonDbPointer.class, new DbRefSerializer(this, this));
        register(CodeWScope.class, new BsonCodeWScopeWriter(this, this));
        register(CodeWithScope.class, new BsonCodeWScopeWriter(this, this));
        register(ObjectId.class, new ObjectIdSerializer(this));
        register(Pattern.class, new RegexSerializer(this));
        register(BsonRegularExpression.class, new RegexSerializer(this));
        register(Date.class, new DateSerializer(this));
        register(BsonTimestamp.class, new TimestampSerializer(this));
        register(Binary.class, new BinarySerializer(this));
        register(MaxKey.class, new MaxKeySerializer(this));
        register(MinKey.class, new MinKeySerializer(this));
        register(Symbol.class, new ScalarSerializer(this, ScalarSerializer.Kind.SYMBOL));
        register(Decimal128.class, new DecimalSerializer(this));
        register(Integer.class, new IntegerSerializer(this));
        register(Long.class, new ScalarSerializer(this, ScalarSerializer.Kind.LONG));
        register(String.class, new ScalarSerializer(this, ScalarSerializer.Kind.STRING));
        register(Code.class, new CodeSerializer(this));
        register(Double.class, new DoubleLiteralWriter(this));
        register(Boolean.class, new ScalarSerializer(this, ScalarSerializer.Kind.BOOLEAN));
        register(BsonNull.class, new NullSerializer(this));
        register(null, new NullSerializer(this));
    }

    /** Dates are written in UTC, so the text means the same instant on any machine. */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private static final CharSequenceTranslator escaper = new LookupTranslator(
            new String[][]{
                    {"\"", "\\\""},
                    {"\\", "\\\\"},
                    {"\r", "\\r"},
                    {"\n", "\\n"},
                    {"\t", "\\t"},
                    {"\b", "\\b"},
                    {"\f", "\\f"},
                    {"\u000B", "\\v"},
                    {"\u0000", "\\0"},
                    {"\u0007", "\\a"},
            }
    ).with(JavaUnicodeEscaper.outsideOf(32, 127));

    /** A C# string literal of the text, e.g. "a\"b". */
    public String quote(String str) {
        return "\"" + (str == null ? "" : escaper.translate(str)) + "\"";
    }
}

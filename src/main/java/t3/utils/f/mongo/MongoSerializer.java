package t3.utils.f.mongo;

import com.mongodb.DBRef;

import java.text.SimpleDateFormat;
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
import org.bson.BsonUndefined;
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
import t3.utils.export.format.context.ExportContext;
import t3.utils.format.AbstractMongoSerializer;

public class MongoSerializer extends AbstractMongoSerializer
{
    public MongoSerializer(ExportContext ctx) {
        setContext(ctx);
        register(ArrayList.class, new ArraySerializer(this, this, FactoryRegistry.factoryFor(ArrayList.class)));
        register(Document.class, new DocumentSerializer(this, this, FactoryRegistry.factoryFor(Document.class)));
        register(Map.Entry.class, new EntrySerializer(this, this));
        register(DBRef.class, new DbRefSerializer(this, this));
        register(BsonDbPointer.class, new DbRefSerializer(this, this));
        register(CodeWScope.class, new CodeWScopeSerializer(this, this));
        register(CodeWithScope.class, new CodeWScopeSerializer(this, this));
        register(ObjectId.class, new ObjectIdSerializer(this));
        register(Pattern.class, new RegexSerializer(this));
        register(BsonRegularExpression.class, new RegexSerializer(this));
        register(Date.class, new DateSerializer(this));
        register(BsonTimestamp.class, new TimestampSerializer(this));
        register(Binary.class, new BinarySerializer(this));
        register(MaxKey.class, new MaxKeySerializer(this));
        register(MinKey.class, new MinKeySerializer(this));
        register(Symbol.class, new SymbolSerializer(this));
        register(Decimal128.class, new DecimalSerializer(this));
        register(Integer.class, new IntegerSerializer(this));
        register(Long.class, new LongSerializer(this));
        register(String.class, new StringSerializer(this));
        register(Code.class, new CodeSerializer(this));
        register(Double.class, new DoubleSerializer(this));
        register(Boolean.class, new BooleanSerializer(this));
        register(BsonUndefined.class, new UndefinedSerializer(this));
        register(BsonNull.class, new NullSerializer(this));
        register(null, new NullSerializer(this));
    }

    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSXXX");

    /**
     * Surrounds the string with quotes and escapes any characters that can be
     * escaped
     * 
     * @param str a String
     * @return quoted and escaped String
     */
    public String quote(String str)
    {
        return '"' + escape(str) + '"';
    }

    /**
     * escapes all portable characters in the string
     * 
     * @param str String to escape
     * @return escaped String
     */
    public static String escape(String str)
    {
        if(str == null || str.isEmpty())
            return "";

        return escaper.translate(str);
    }

    private static final CharSequenceTranslator escaper = new LookupTranslator(
            new String[][] {
                    {"\"", "\\\""},
                    {"\\", "\\\\"},
                    {"\r", "\\r"},
                    {"\n", "\\n"},
                    {"\t", "\\t"},
                    {"\b", "\\b"},
                    {"\f", "\\f"},
                    {"\u000B", "\\v"},
                    {"\0", "\\0"}
            }).with(JavaUnicodeEscaper.outsideOf(32, 0x7f));
}

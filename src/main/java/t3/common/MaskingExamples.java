package t3.common;

import java.util.Date;

import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import t3.utils.sqlexport.model.MongoType;

/**
 * Sample values the masking editors show, before and after masking, when the user picks the type
 * of a field to configure.
 */
public final class MaskingExamples {

    /** 1 March 2024, 12:00 UTC: a sample date with every part set. */
    private static final long SAMPLE_DATE = 1709294400000L;

    private MaskingExamples() {
    }

    /** A sample value of the type; for types without a typed sample, the type's name as text. */
    public static Object getExample(MongoType type) {
        switch (type.getFieldType()) {
        case STRING:
            return "Jane Doe";
        case NUMBER:
            return 1234.56;
        case NUMBER_INT:
            return 1234;
        case NUMBER_LONG:
            return 1234567890L;
        case NUMBER_DECIMAL:
            return Decimal128.parse("1234.56");
        case BOOLEAN:
            return Boolean.TRUE;
        case DATE:
            return new Date(SAMPLE_DATE);
        case OBJECT_ID:
            return new ObjectId("65e1c2b0a1b2c3d4e5f60718");
        default:
            return type.getFieldType().toString();
        }
    }
}

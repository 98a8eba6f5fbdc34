package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import app.utils.document.FieldType;

/**
 * The ways a field value can be masked, each with the settings it reads (see {@link #createInfo()})
 * and the change it makes to a value ({@link #mask(Object, DMConfigurationInfo, Random)}).
 */
public enum MaskingMethod {

    NOT_MASKED("Not masked"),
    ADD_PERCENTAGE_TO_NUMBER("Add percentage to number"),
    SUBTRACT_PERCENTAGE_FROM_NUMBER("Subtract percentage from number"),
    SHOW_ONLY_FIRST_CHARACTERS("Show only first characters"),
    SHOW_ONLY_LAST_CHARACTERS("Show only last characters"),
    SUBSTITUTE_ENTIRE_BOOLEAN_VALUE("Substitute entire boolean value"),
    FIXED_DATE("Fixed date"),
    NULL_OUT("Null out"),
    REMOVE_FIELD("Exclude field"),
    SCRAMBLE_CHARACTERS("Scramble characters"),
    NEGATE_BOOLEAN("Negate boolean value"),
    MASK_ENTIRE_STRING("Mask entire string"),
    EMPTY_ARRAY("Empty array"),
    GENERATE_NEW_OBJECT_ID("Generate new ObjectId"),
    SHUFFLE("Shuffle");

    /**
     * What {@link #mask(Object, DMConfigurationInfo, Random)} gives for {@link #REMOVE_FIELD}: the
     * field is left out of the masked document.
     */
    public static final Object REMOVED = new Object();

    /** The character that hides a masked character of a text. */
    static final char MASK_CHAR = '*';

    private final String label;

    MaskingMethod(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    /** Accepts the constant's name or its label, as older saved units wrote either; null if neither. */
    public static MaskingMethod fromString(String text) {
        for (MaskingMethod method : values()) {
            if (method.name().equalsIgnoreCase(text) || method.label.equalsIgnoreCase(text)) {
                return method;
            }
        }
        return null;
    }

    /** A fresh settings object with the current defaults, or null for a method without settings. */
    public DMConfigurationInfo createInfo() {
        switch (this) {
        case ADD_PERCENTAGE_TO_NUMBER:
            return new AddNumericValueInfo();
        case SUBTRACT_PERCENTAGE_FROM_NUMBER:
            return new SubtractNumericValueInfo();
        case SHOW_ONLY_FIRST_CHARACTERS:
            return new ShowFirstCharsInfo();
        case SHOW_ONLY_LAST_CHARACTERS:
            return new ShowLastCharsInfo();
        case SUBSTITUTE_ENTIRE_BOOLEAN_VALUE:
            return new BooleanSubstitutionInfo();
        case FIXED_DATE:
            return new FixedDateInfo();
        default:
            return null;
        }
    }

    /**
     * The masked form of a value. A value the method does not apply to (a text given to a number
     * method, null...) is returned unchanged, so a field holding several types keeps the values
     * of the types it was not configured for.
     */
    public Object mask(Object value, DMConfigurationInfo info, Random random) {
        switch (this) {
        case ADD_PERCENTAGE_TO_NUMBER: {
            AddNumericValueInfo add = (AddNumericValueInfo) info;
            int percent = add.isUseAddFixedPercentage() ? add.getAddFixedPercentage()
                    : between(add.getAddRandomPercentage1(), add.getAddRandomPercentage2(), random);
            return scale(value, percent);
        }
        case SUBTRACT_PERCENTAGE_FROM_NUMBER: {
            SubtractNumericValueInfo sub = (SubtractNumericValueInfo) info;
            int percent = sub.isUseSubtractFixedPercentage() ? sub.getSubtractFixedPercentage()
                    : between(sub.getSubtractRandomPercentage1(), sub.getSubtractRandomPercentage2(), random);
            return scale(value, -percent);
        }
        case SHOW_ONLY_FIRST_CHARACTERS:
            if (value instanceof String) {
                String text = (String) value;
                int keep = Math.min(text.length(), Math.max(0, ((ShowFirstCharsInfo) info).getShowFirstCharsValue()));
                return text.substring(0, keep) + stars(text.length() - keep);
            }
            return value;
        case SHOW_ONLY_LAST_CHARACTERS:
            if (value instanceof String) {
                String text = (String) value;
                int keep = Math.min(text.length(), Math.max(0, ((ShowLastCharsInfo) info).getShowLastCharsValue()));
                return stars(text.length() - keep) + text.substring(text.length() - keep);
            }
            return value;
        case SUBSTITUTE_ENTIRE_BOOLEAN_VALUE:
            return value instanceof Boolean ? ((BooleanSubstitutionInfo) info).getBooleanSubstitutionVal() : value;
        case FIXED_DATE:
            return value instanceof Date ? ((FixedDateInfo) info).getFixedDate() : value;
        case NULL_OUT:
            return null;
        case REMOVE_FIELD:
            return REMOVED;
        case SCRAMBLE_CHARACTERS:
            if (value instanceof String) {
                List<Character> chars = new ArrayList<>();
                for (char c : ((String) value).toCharArray()) {
                    chars.add(c);
                }
                Collections.shuffle(chars, random);
                StringBuilder scrambled = new StringBuilder();
                chars.forEach(scrambled::append);
                return scrambled.toString();
            }
            return value;
        case NEGATE_BOOLEAN:
            return value instanceof Boolean ? !(Boolean) value : value;
        case MASK_ENTIRE_STRING:
            return value instanceof String ? stars(((String) value).length()) : value;
        case EMPTY_ARRAY:
            return value instanceof List ? new ArrayList<>() : value;
        case GENERATE_NEW_OBJECT_ID:
            return value instanceof ObjectId ? new ObjectId() : value;
        case SHUFFLE:
            if (value instanceof List) {
                List<Object> shuffled = new ArrayList<>((List<?>) value);
                Collections.shuffle(shuffled, random);
                return shuffled;
            }
            return value;
        default:
            return value;
        }
    }

    /** Whether the method can mask values of the type; not masking, nulling out and excluding suit every type. */
    public boolean appliesTo(FieldType type) {
        switch (this) {
        case ADD_PERCENTAGE_TO_NUMBER:
        case SUBTRACT_PERCENTAGE_FROM_NUMBER:
            return type == FieldType.NUMBER || type == FieldType.NUMBER_INT || type == FieldType.NUMBER_LONG
                    || type == FieldType.NUMBER_DECIMAL;
        case SHOW_ONLY_FIRST_CHARACTERS:
        case SHOW_ONLY_LAST_CHARACTERS:
        case SCRAMBLE_CHARACTERS:
        case MASK_ENTIRE_STRING:
            return type == FieldType.STRING;
        case SUBSTITUTE_ENTIRE_BOOLEAN_VALUE:
        case NEGATE_BOOLEAN:
            return type == FieldType.BOOLEAN;
        case FIXED_DATE:
            return type == FieldType.DATE;
        case EMPTY_ARRAY:
        case SHUFFLE:
            return type == FieldType.ARRAY;
        case GENERATE_NEW_OBJECT_ID:
            return type == FieldType.OBJECT_ID;
        default:
            return true;
        }
    }

    /** A whole percentage between the two bounds, both included, in either order. */
    private static int between(int a, int b, Random random) {
        int low = Math.min(a, b);
        int high = Math.max(a, b);
        return low + random.nextInt(high - low + 1);
    }

    /** The number changed by percent per cent, kept in its own BSON number type. */
    private static Object scale(Object value, int percent) {
        if (value instanceof Integer) {
            return (int) Math.round((Integer) value * (100 + percent) / 100.0);
        }
        if (value instanceof Long) {
            return Math.round((Long) value * (100 + percent) / 100.0);
        }
        if (value instanceof Double) {
            return (Double) value * (100 + percent) / 100.0;
        }
        if (value instanceof Decimal128) {
            BigDecimal number = ((Decimal128) value).bigDecimalValue();
            return new Decimal128(number.multiply(BigDecimal.valueOf(100 + percent)).divide(BigDecimal.valueOf(100)));
        }
        return value;
    }

    private static String stars(int count) {
        return String.valueOf(MASK_CHAR).repeat(Math.max(0, count));
    }
}

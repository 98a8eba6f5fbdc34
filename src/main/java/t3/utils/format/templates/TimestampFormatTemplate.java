package t3.utils.format.templates;

/**
 * Template for formatting Timestamp values in MongoDB serialization.
 * Can optionally transform timestamps to DateTime format.
 */
public class TimestampFormatTemplate {
    /**
     * Prefix and suffix wrap the timestamp output; the transformation decides whether the value is
     * first turned into a date-time.
     */
    private final String prefix;
    private final String suffix;
    private final TimestampTransformation transformation;
    
    private TimestampFormatTemplate(String prefix, String suffix, TimestampTransformation transformation) {
        this.prefix = prefix;
        this.suffix = suffix;
        this.transformation = transformation;
    }
    
    /**
     * Create template for standard timestamp format: Timestamp(...)
     */
    public static TimestampFormatTemplate createTimestamp() {
        // All Timestamp-style factories keep the raw value; only createDateTime transforms it.
        return new TimestampFormatTemplate("Timestamp(", ")", TimestampTransformation.KEEP_AS_TIMESTAMP);
    }
    
    /**
     * Create template for wrapped timestamp format: Timestamp({ t: ... })
     */
    public static TimestampFormatTemplate createWrappedTimestamp() {
        // The prefix ends just after "t: ", so the caller's text after it must supply the rest of
        // the object body before " })" closes it.
        return new TimestampFormatTemplate("Timestamp({ t: ", " })", TimestampTransformation.KEEP_AS_TIMESTAMP);
    }
    
    /**
     * Create template for extended timestamp format: { "$timestamp" : { "t" : ... } }
     */
    public static TimestampFormatTemplate createExtendedTimestamp() {
        // Extended JSON form; the wrapped text has to complete the inner object, because the
        // suffix closes both braces.
        return new TimestampFormatTemplate("{ \"$timestamp\" : { \"t\" : ", " } }", TimestampTransformation.KEEP_AS_TIMESTAMP);
    }
    
    /**
     * Create template for DateTime format (transformed timestamps)
     */
    public static TimestampFormatTemplate createDateTime() {
        // The transformed date-time is written as a plain quoted string.
        return new TimestampFormatTemplate("\"", "\"", TimestampTransformation.TRANSFORM_TO_DATETIME);
    }
    
    /**
     * Create template with custom format and transformation
     */
    public static TimestampFormatTemplate create(String prefix, String suffix, TimestampTransformation transformation) {
        return new TimestampFormatTemplate(prefix, suffix, transformation);
    }
    
    /**
     * Get the prefix string
     */
    public String getPrefix() {
        return prefix;
    }
    
    /**
     * Get the suffix string
     */
    public String getSuffix() {
        return suffix;
    }
    
    /**
     * Get the transformation mode
     */
    public TimestampTransformation getTransformation() {
        return transformation;
    }
    
    /**
     * Check if timestamps should be transformed to DateTime
     */
    public boolean shouldTransform() {
        // Same test as TimestampTransformation.shouldTransform; a null transformation gives false.
        return transformation == TimestampTransformation.TRANSFORM_TO_DATETIME;
    }
    
    @Override
    public String toString() {
        return String.format("TimestampFormatTemplate{prefix='%s', suffix='%s', transformation=%s}", 
            prefix, suffix, transformation);
    }
}

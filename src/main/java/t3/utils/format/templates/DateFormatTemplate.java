package t3.utils.format.templates;

/**
 * Template for formatting Date values in MongoDB serialization.
 */
public class DateFormatTemplate {
    /**
     * Prefix and suffix are written on either side of the date text; both are fixed at
     * construction, so one template can be shared freely.
     */
    private final String prefix;
    private final String suffix;
    
    private DateFormatTemplate(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }
    
    /**
     * Create template for ISO date format: ISODate("...")
     */
    public static DateFormatTemplate createIsoDate() {
        return new DateFormatTemplate("ISODate(\"", "\")");
    }
    
    /**
     * Create template with custom format
     */
    public static DateFormatTemplate create(String prefix, String suffix) {
        // No argument is checked here, so a null prefix or suffix is stored as given.
        return new DateFormatTemplate(prefix, suffix);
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
    
    @Override
    public String toString() {
        return String.format("DateFormatTemplate{prefix='%s', suffix='%s'}", prefix, suffix);
    }
}

package t3.utils.format.templates;

/**
 * Template for formatting Symbol type values in MongoDB serialization.
 */
public class SymbolFormatTemplate {
    /**
     * Prefix and suffix wrap the symbol text and never change after construction.
     */
    private final String prefix;
    private final String suffix;
    
    private SymbolFormatTemplate(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }
    
    /**
     * Create template for quoted symbol: Symbol("value")
     */
    public static SymbolFormatTemplate createSymbolQuoted() {
        return new SymbolFormatTemplate("Symbol(\"", "\")");
    }
    
    /**
     * Create template for symbol call-wrapped: Symbol(value)
     * Alternative format for symbol type without quotes.
     */
    public static SymbolFormatTemplate createSymbolCall() {
        // Unlike createSymbolQuoted, no quotes are added, so the wrapped value must already be
        // valid where it is written.
        return new SymbolFormatTemplate("Symbol(", ")");
    }
    
    /**
     * Create template for quoted strings: "value"
     * Simple quotes without function wrapping.
     */
    public static SymbolFormatTemplate createQuoted() {
        // Plain quotes with no Symbol call, so the output reads the same as an ordinary string
        // value.
        return new SymbolFormatTemplate("\"", "\"");
    }
    
    /**
     * Create template with custom format
     */
    public static SymbolFormatTemplate create(String prefix, String suffix) {
        // No argument is checked here, so a null prefix or suffix is stored as given.
        return new SymbolFormatTemplate(prefix, suffix);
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
        return String.format("SymbolFormatTemplate{prefix='%s', suffix='%s'}", prefix, suffix);
    }
}

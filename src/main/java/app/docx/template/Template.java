package app.docx.template;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * A template represents a single unit that may be inserted into a template document by replacing all {{{TAG}}}
 * occurrences by their assigned content.
 */
class Template {

    private final Map<String, String> values = new HashMap<>();
    private final String source;
    private final TemplateType type;

    public Template(TemplateType type, String src) {
        this.type = type;
        this.source = src;
        // initialize calls the overridable resetValues while subclass fields are still unset, so
        // overrides may only call putValue.
        initialize();
    }

    /**
     * Replaces any preceding value of the specified field.
     */
    protected final void putValue(String key, String value) {
        // Keys are stored in upper case, matching placeholders, which must be capitals.
        values.put(key.toUpperCase(), value);
    }

    /**
     * @param defaultValue a value to return if there is no entry for the specified field.
     * @return the presently set value for the specified field.
     */
    protected final String getValue(String key, String defaultValue) {
        return values.getOrDefault(key.toUpperCase(), defaultValue);
    }

    /**
     * @return the template source with all set values applied.
     */
    public final String render() {
        return substitute(source);
    }

    /**
     * Resets this template.
     */
    protected Template resetValues() {
        return this;
    }

    private final String substitute(String input) {
        String result = input;
        // Values are inserted as literal text; keys are not regex-quoted, which is fine because
        // they only contain capitals and underscores.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // Replace all placeholders of this key, with or without format, by the value.
            result = Pattern.compile("\\{\\{\\{" + entry.getKey() + "(:[^\\}]*)?\\}\\}\\}").matcher(result).replaceAll(
                Matcher.quoteReplacement(entry.getValue()));
        }
        return result;
    }

    /**
     * Parses the set source for placeholders of the form {{{KEY}}} or {{{KEY:FORMAT}}} (where KEY must be in all capital letters).
     *
     * @throws IllegalArgumentException if placeholders and keys don't match
     */
    protected final void initialize() {
        // The placeholders declared by resetValues must match those in the source exactly, in both
        // directions; any mismatch throws.
        resetValues();
        Set<String> keys = new HashSet<>();
        int st = -1;
        do {
            // Searching starts at st+1 with st=-1, so a placeholder at index 0 is also seen.
            st = source.indexOf("{{{", st + 1);
            if (st >= 0) {
                // A '{{{' with no closing '}}}' after it makes this throw
                // StringIndexOutOfBoundsException.
                String key = source.substring(st + 3, source.indexOf("}}}", st));
                if (key.contains(":")) {
                    key = key.substring(0, key.indexOf(":"));
                }
                if (!key.matches("[A-Z_]+")) {
                    throw new IllegalArgumentException("Placeholder '" + key + "' contains forbidden characters.");
                }
                keys.add(key);
            }
        } while (st >= 0);
        Sets.SetView<String> undefined = Sets.difference(values.keySet(), keys);
        undefined.forEach(key -> {
            throw new IllegalArgumentException("Template source of type '" + getType() + "' does not define required placeholder '" + key + "' in class '" + getClass()
                .getName()
                + "'.");
        });
        Sets.SetView<String> unused = Sets.difference(keys, values.keySet());
        unused.forEach(key -> {
            throw new IllegalArgumentException("Template implementation '" + getClass().getName() + "' does not provide  placeholder '" + key + "' used in template source of type '" + getType() + "'.");
        });
        String substituted = substitute(source);
        // A value containing '{{{' after reset also fails here.
        if (substituted.contains("{{{")) {
            throw new IllegalArgumentException("Instantiated template still contains placeholders.");
        }
    }

    /**
     * Escapes a plain text so it fits into a docx text element.
     */
    protected String formatPlain(String text) {
        return formatText(text, null);
    }

    /**
     * Escapes a plain text so it fits into a docx text element.
     */
    protected String formatText(String text, AbstractTemplate runTemplate) {
        // Each new line or tab segment reopens a run, with runTemplate's prefix or a plain run;
        // for example, "a\tb" becomes a, close run, tab run, reopen, b.
        String prefix = runTemplate != null ? runTemplate.getRunPrefix() : "<w:r><w:t>";
        return String.join("</w:t></w:r><w:r><w:br/></w:r>" + prefix,
            Arrays.stream(text.replace("\r", "")
                .split("\n")).map(
                line -> {
                    String linePrefix = "";
                    // Leading spaces become preserved instrText spaces so that Word does not drop
                    // them.
                    while (line.length() > 0 && line.charAt(0) == ' ') {
                        linePrefix = linePrefix + "</w:t><w:instrText xml:space=\"preserve\"> </w:instrText><w:t>";
                        line = line.substring(1);
                    }
                    return linePrefix + String.join("</w:t></w:r><w:r><w:tab/></w:r>" + prefix,
                        Arrays.stream(line.split("\t")).map(s -> StringEscapeUtils.escapeXml10(s)).collect(Collectors.toList()));
                }).collect(Collectors.toList()));
    }

    /**
     * Replaces XML literals in a string.
     */
    protected String escapeLiteral(String text) {
        // Newlines and tabs become the literal two-character sequences \n and \t, and carriage
        // returns are dropped.
        return StringEscapeUtils.escapeXml10(text.replace("\r", "").replace("\t", "\\t").replace("\n", "\\n"));
    }

    /**
     * Replaces XML literals in a string.
     */
    protected String escapeXml(String text) {
        return StringEscapeUtils.escapeXml10(text);
    }

    /**
     * @return the kind of template.
     */
    public final TemplateType getType() {
        return type;
    }
}

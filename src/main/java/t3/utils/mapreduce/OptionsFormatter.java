package t3.utils.mapreduce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes map-reduce options as the options script that ScriptOptionsParser reads back:
 * {@code var options = { ... };}. Code values (documents, functions, numbers given as text) are
 * written as they are; names are quoted; the editor's own output mode, which is no option of the
 * mapReduce command, is written under the vendor prefix.
 */
class OptionsFormatter {

    private static final String INDENT = "    ";

    private final ScriptOptionsParser parser;

    OptionsFormatter(ScriptOptionsParser parser) {
        this.parser = parser;
    }

    /** The script for current; the entries of previous that current does not set are kept. */
    String toScript(Map previous, Map current) {
        Map<Object, Object> merged = new LinkedHashMap<>();
        if (previous != null) {
            merged.putAll(previous);
        }
        if (current != null) {
            merged.putAll(current);
        }
        StringBuilder script = new StringBuilder("var options = {");
        String separator = "\n";
        for (Map.Entry<Object, Object> entry : merged.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            script.append(separator).append(INDENT).append(key(entry)).append(": ").append(value(entry.getValue()));
            separator = ",\n";
        }
        return script.append("\n};").toString();
    }

    private static String key(Map.Entry<Object, Object> entry) {
        String key = String.valueOf(entry.getKey());
        if (entry.getValue() instanceof OutputAction) {
            key = ScriptOptionsParser.vendorPrefix + key;
        }
        return key.matches("[A-Za-z_$][A-Za-z0-9_$]*") ? key : quote(key);
    }

    private static String value(Object value) {
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof OutputAction) {
            return quote(value.toString());
        }
        String text = value.toString().trim();
        return isCode(text) ? text : quote(text);
    }

    /** Documents, arrays, functions and numbers are code; anything else is a name. */
    private static boolean isCode(String text) {
        return text.startsWith("{") || text.startsWith("[") || text.startsWith("function") || text.contains("=>")
                || text.matches("-?(0[xX][0-9a-fA-F]+|\\d+(\\.\\d+)?)");
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
    }
}

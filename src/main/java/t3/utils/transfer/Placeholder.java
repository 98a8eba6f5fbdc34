/*
 * Lists the placeholder tokens that TextSanitizer replaces in names and paths; each prints as its
 * token.
 */
package t3.utils.transfer;

public enum Placeholder {
    DATE("${date}"),
    TIME("${time}"),
    DATETIME("${datetime}"),
    EXPORT_SOURCE("${exportsource}");

    private String key;
    Placeholder(String key){this.key = key;}
    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }
}

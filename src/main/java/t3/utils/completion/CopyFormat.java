package t3.utils.completion;

import java.util.Set;

import org.eclipse.jface.viewers.StyledString;

/**
 * One completion proposal as the completion engine produces it: the name typed so far is matched
 * against, its kind (a CompletionKinds value), the label shown (e.g. "find(query)", empty for a
 * plain name), the help details (DocumentationInfo JSON), the text inserted, where the
 * replacement starts relative to the typed prefix and where the caret lands relative to the end
 * of the inserted text (-1 puts it inside the parentheses).
 */
public class CopyFormat {

    private final String name;
    private final String type;
    private final String label;
    private final String details;
    private final String replacementString;
    private final int replacementOffset;
    private final int cursorOffset;
    private final Set<String> categories;

    public CopyFormat(String name, String type, String label, String details, String replacementString,
            int replacementOffset, int cursorOffset) {
        this(name, type, label, details, replacementString, replacementOffset, cursorOffset, Set.of());
    }

    /** An operator proposal that belongs to the given operator categories (e.g. "find-query-operator"). */
    public CopyFormat(String name, String type, String label, String details, String replacementString,
            int replacementOffset, int cursorOffset, Set<String> categories) {
        this.categories = categories;
        this.name = name;
        this.type = type;
        this.label = label;
        this.details = details;
        this.replacementString = replacementString;
        this.replacementOffset = replacementOffset;
        this.cursorOffset = cursorOffset;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getDetails() {
        return details;
    }

    public String getReplacementString() {
        return replacementString;
    }

    public int getReplacementOffset() {
        return replacementOffset;
    }

    public int getCursorOffset() {
        return cursorOffset;
    }

    /**
     * Proposals from the script's own code carry no styled label; the proposal list builds one
     * from the name and the label's signature suffix.
     */
    public StyledString getStyledLabel() {
        return null;
    }

    /**
     * The operator categories (find, projection, sort) an item belongs to. Names from the
     * script's code belong to none, so query modes filter them out unless always shown.
     */
    public Set<String> getCategories() {
        return categories;
    }

    /** Whether query modes keep the item whatever its categories; code names are not. */
    public boolean isAlwaysShown() {
        return false;
    }
}

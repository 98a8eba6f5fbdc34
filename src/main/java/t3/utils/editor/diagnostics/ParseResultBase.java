package t3.utils.editor.diagnostics;

import java.util.List;

/**
 * What parsing a text gave, with the problems found in it.
 */
public class ParseResultBase {

    private final List<ParseIssue> errors;

    @SuppressWarnings("unchecked")
    public ParseResultBase(List errors) {
        this.errors = errors == null ? List.of() : List.copyOf(errors);
    }

    public List<ParseIssue> getErrors() {
        return errors;
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }
}

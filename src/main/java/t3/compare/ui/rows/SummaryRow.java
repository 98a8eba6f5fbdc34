package t3.compare.ui.rows;

import org.eclipse.jface.viewers.StyledString;

/**
 * One property of a comparison's overview: a name and its value, plain or styled (database and
 * collection names carry styles). Rows with empty texts separate groups.
 */
public class SummaryRow {

    private final String property;
    private final StyledString value;

    public SummaryRow(String property, String value) {
        this(property, new StyledString(value == null ? "" : value));
    }

    public SummaryRow(String property, StyledString value) {
        this.property = property;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public StyledString getStyledText() {
        return value;
    }
}

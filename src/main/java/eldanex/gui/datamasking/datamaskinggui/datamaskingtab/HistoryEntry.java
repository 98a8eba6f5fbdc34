package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * One line of a unit's editing history: what was done and to which fields.
 */
public final class HistoryEntry {

    private final String action;

    private final String fields;

    private HistoryEntry(String action, String fields) {
        this.action = action;
        this.fields = fields;
    }

    public static HistoryEntry create(String action, String fields) {
        return new HistoryEntry(action, fields);
    }

    public String getAction() {
        return action;
    }

    public String getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return fields == null || fields.isEmpty() ? action : action + " [" + fields + "]";
    }
}

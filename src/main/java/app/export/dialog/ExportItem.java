package app.export.dialog;

/**
 * One field of the export differences dialog's field list: its name and whether it is exported
 * (ticked). The list's order is the order of the columns written.
 */
class ExportItem {

    private final String name;
    private boolean checked = true;

    ExportItem(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    boolean isChecked() {
        return checked;
    }

    void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return name;
    }
}

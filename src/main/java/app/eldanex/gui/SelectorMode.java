package app.eldanex.gui;

/**
 * What the edit link of a {@link ContextOwner} source selector says: select a source when none is
 * set yet, or change the one that is set.
 */
public enum SelectorMode {
    SELECT_SOURCE("Select source..."),
    CHANGE_SOURCE("Change source...");

    private final String linkText;

    SelectorMode(String linkText) {
        this.linkText = linkText;
    }

    public String getLinkText() {
        return linkText;
    }
}

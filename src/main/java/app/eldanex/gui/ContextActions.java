package app.eldanex.gui;

/**
 * The selector modes under the name the script tabs use for them.
 */
public final class ContextActions {

    /** The source selector of a tab whose source can be replaced. */
    public static final SelectorMode CHANGE_SOURCE = SelectorMode.CHANGE_SOURCE;

    private ContextActions() {
    }
}

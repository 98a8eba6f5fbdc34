package app.utils.docsview;

/**
 * A panel whose selection can be cleared, and that is told when it stops being the active one.
 */
public interface ResetPanel {

    void resetSelection();

    void setActive(boolean active);
}

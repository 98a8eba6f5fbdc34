package t3.utils.table;

/**
 * Runs when the header of a table column is clicked.
 */
@FunctionalInterface
public interface ClickHandler {
    void onClick();
}

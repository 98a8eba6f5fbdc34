package t3.utils.gui;

/**
 * Told after the text of a search field changed.
 */
@FunctionalInterface
public interface TextChangeListener {

    void textChanged();
}

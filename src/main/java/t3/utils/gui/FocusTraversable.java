package t3.utils.gui;

/**
 * A tab that moves the keyboard focus through its own areas (its result tabs) before the window
 * moves it on to the next tab.
 */
public interface FocusTraversable {

    /** Puts the focus back on the tab's top level. */
    void resetFocus();

    /** @return false when the tab has no earlier area and the window should move on */
    boolean focusPrevious();

    /** @return false when the tab has no later area and the window should move on */
    boolean focusNext();
}

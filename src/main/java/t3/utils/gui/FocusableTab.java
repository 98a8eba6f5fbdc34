package t3.utils.gui;

import t3.utils.layout.BaseTabDescriptor;

/**
 * A tab whose result area takes part in the window's focus movement and whose state is saved
 * with the session.
 */
public interface FocusableTab {

    /** Puts the focus back on the tab's top level. */
    void resetFocusArea();

    /** @return false when the focus is at the tab's top level and the window should move on */
    boolean moveFocusBackward();

    /** @return false when the focus is at the tab's top level and the window should move on */
    boolean moveFocusForward();

    /** The tab's state, from which it is opened again. */
    BaseTabDescriptor captureState();
}

package t3.utils.gui;

/**
 * A tab that may refuse to close, for example while it holds unsaved changes.
 */
public interface ClosableTab {

    /**
     * @param userAction true when the user closes the tab, false when the window closes it
     * @return whether the tab may close now
     */
    boolean canClose(boolean userAction);
}

package t3.utils.gui;

/**
 * A control that tells listeners when the user changes its value.
 */
public interface ChangeSource {

    void addChangeListener(Runnable listener);
}

package t3.utils.gui.wizard;

/**
 * Extras of a wizard dialog's frame.
 */
public enum WizardStyle {
    /** The plain frame: no help button. */
    NONE,
    /** The frame with a help button. */
    HELP
}

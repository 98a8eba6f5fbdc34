package t3.utils.gui.common.preferences.panels;

/**
 * A listener of cipher changes; see CipherChangeListener.
 */
public interface CipherChangeHook extends CipherChangeListener {
}

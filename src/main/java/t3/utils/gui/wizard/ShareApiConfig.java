package t3.utils.gui.wizard;

/**
 * The base the export wizards and the model wizards are written against; see BaseWizard.
 */
public abstract class ShareApiConfig extends BaseWizard {
}

package t3.utils.gui.wizard;

/**
 * A wizard page that shows a model in a table.
 */
public abstract class TableViewOwner extends BaseWizardPage {

    protected TableViewOwner(String name) {
        super(name);
    }
}

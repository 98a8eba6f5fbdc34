package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.widgets.Composite;

/**
 * Panel for mapping documents in a collection to SQL.
 */
class CollectionToSqlPanel extends BasePanel {

    /**
     * Constructor.
     *
     * @param parent the parent widget
     */
    public CollectionToSqlPanel(Composite parent) {
        // The description text is passed up to BaseComposite; content and layout hooks are empty
        // here.
        super(parent, "Map documents in a collection to SQL.");
    }

    /** {@inheritDoc} */
    @Override
    protected void createContent() {
    }

    /** {@inheritDoc} */
    @Override
    protected void layoutContent() {
    }
}

package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.widgets.Composite;

/**
 * Base panel with a description text.
 */
abstract class BasePanel extends BaseComposite {

    /**
     * Constructor.
     *
     * @param parent the parent widget
     * @param description the description text
     */
    public BasePanel(Composite parent, String description) {
        // The description is handed to BaseComposite, which owns its display.
        super(parent, description);
    }
}

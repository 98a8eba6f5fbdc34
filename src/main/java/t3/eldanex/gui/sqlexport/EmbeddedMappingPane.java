/*
 * Panel that only shows its description; loading and storing values do nothing.
 */
package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.widgets.Composite;

class EmbeddedMappingPane extends BasePanel {

    public EmbeddedMappingPane(Composite parent) {
        super(parent, "Map embedded objects to SQL.");
    }

    @Override
    protected void loadValues() {
    }

    @Override
    protected void storeValues() {
    }

}

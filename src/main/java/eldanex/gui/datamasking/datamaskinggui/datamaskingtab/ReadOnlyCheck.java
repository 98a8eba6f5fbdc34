package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The Find toggle of a unit editor: shows or hides the find bar of its mapping tree.
 */
class ReadOnlyCheck extends SelectionAdapter {

    final DataMaskingComposite composite;

    ReadOnlyCheck(DataMaskingComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        composite.treeViewer.getController().setVisible(((ToolItem) e.widget).getSelection());
    }
}

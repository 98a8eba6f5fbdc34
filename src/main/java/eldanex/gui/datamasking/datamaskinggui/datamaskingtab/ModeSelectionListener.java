package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The view filter combo of a unit editor: the tree shows the fields the chosen filter keeps.
 */
class ModeSelectionListener extends SelectionAdapter {

    final DataMaskingComposite composite;

    final MaskingTab root;

    ModeSelectionListener(DataMaskingComposite composite, MaskingTab root) {
        this.composite = composite;
        this.root = root;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        int index = composite.modeCombo.getSelectionIndex();
        if (root == null || index < 0) {
            return;
        }
        root.setViewFilter(MappingViewFilter.values()[index]);
        composite.treeViewer.getViewer().refresh();
        composite.treeViewer.getViewer().expandAll();
    }
}

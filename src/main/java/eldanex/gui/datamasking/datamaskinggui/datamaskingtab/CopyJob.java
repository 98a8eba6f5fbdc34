package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildFieldCommand;

/**
 * The Add child tool item of a unit editor.
 */
class CopyJob extends SelectionAdapter {

    final DataMaskingComposite composite;

    CopyJob(DataMaskingComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        composite.masking.invoke(AddChildFieldCommand.uuid);
    }
}

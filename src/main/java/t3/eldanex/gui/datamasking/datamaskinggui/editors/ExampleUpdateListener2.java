package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DialogUpdateKind;

/**
 * Update listener that requests a refresh of the example.
 */
class ExampleUpdateListener2 extends SelectionAdapter
{
    final MaskingEditorBase panel;
    
    /**
     * Create a selection listener.
     * 
     * @param panel The update panel.
     */
    ExampleUpdateListener2(MaskingEditorBase panel)
    {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        // Works with any MaskingEditorBase. It only asks the controller to refresh the example and
        // passes no payload.
        panel.eventHandler.handleEvent(DialogUpdateKind.EXAMPLE_UPDATE, 
                                                        null);
    }
}

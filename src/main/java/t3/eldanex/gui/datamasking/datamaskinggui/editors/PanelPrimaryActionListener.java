package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Button selection handler.
 * Gives control to the controlling parent. 
 */
class PanelPrimaryActionListener extends SelectionAdapter
{
    final PanelController owner;

    /**
     * Create the class.
     * 
     * @param owner The {@link PanelController}.
     */
    PanelPrimaryActionListener(final PanelController owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        // Holds no state of its own. Every selection goes straight to the owner, which decides
        // what the primary action does.
        owner.onPrimaryAction();
    }
}

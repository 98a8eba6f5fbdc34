package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Button selection handler.
 * Gives control to the controlling parent.
 */
class PanelSecondaryActionListener extends SelectionAdapter
{
    final PanelController owner;

    /**
     * Create the class.
     *
     * @param owner The {@link PanelController}.
     */
    PanelSecondaryActionListener(final PanelController owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        // Like the primary listener, it keeps no state and leaves it to the owner to decide what
        // happens.
        owner.onSecondaryAction();
    }
}

/*
 * Shows a Tooltip on the trigger control while the mouse is over it, using the owning
 * CollectionPanel's tooltipText, and disposes it when the mouse leaves.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;

import t3.utils.gui.Tooltip;

class HoverTooltipListener extends MouseTrackAdapter {

    private Tooltip tooltip;

    final Control trigger;
    final CollectionPanel owner;

    HoverTooltipListener(CollectionPanel panel, Control control) {
        this.owner = panel;
        this.trigger = control;
    }

    public void mouseEnter(MouseEvent event) {
        // Each entry creates a new Tooltip and replaces the reference. The text is read at this
        // point, so a change to tooltipText shows on the next hover.
        tooltip = new Tooltip(trigger, owner.tooltipText);
    }

    public void mouseExit(MouseEvent event) {
        if (tooltip != null && tooltip.isVisible()) {
            tooltip.dispose();
        }
    }
}

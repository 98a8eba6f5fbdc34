package t3.eldanex.gui.dialogs;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

import t3.utils.gui.ColorRegistry;
import t3.utils.gui.theming.Theme;

/**
 * Gives a section header a hover background. On entering, the hover color is applied only when the
 * header is neither force-highlighted nor reported as highlighted by its supplier. On exiting, the
 * header recomputes its own background.
 */
class TabHoverListener extends MouseTrackAdapter {

    final SectionHeader owner;


    TabHoverListener(SectionHeader item) {
        owner = item;
    }


    public void mouseEnter(MouseEvent e) {
        // highlightSupplier must return a non-null Boolean, or the unboxing cast throws.
        if( !owner.forceHighlight &&
            !(Boolean) owner.highlightSupplier.get() ) {
            // Uses the theme's hover color, or light gray (247, 247, 247) when the theme does not
            // define one.
            owner.setBackground(Theme.getColor("tab-non-selection-hover-background",
                ColorRegistry.getColor(247, 247, 247)));
        }
    }


    public void mouseExit(MouseEvent e) {
        owner.updateBackground();
    }
}

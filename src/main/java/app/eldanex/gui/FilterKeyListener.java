/*
 * On each key release, reads the owner's filter text; only when it differs from the last applied
 * text does it reapply the filter, refresh items and buttons, and record the text.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class FilterKeyListener extends KeyAdapter {
    
    final ComboOwner owner;
    
    FilterKeyListener(ComboOwner owner) {
        this.owner = owner;
    }
    
    
	@Override
	public void keyReleased (KeyEvent event) {	
        String text = owner.filterInput.textValue().get();
        if (!text.equals(owner.lastFilterText)) {
            owner.applyFilter();
            owner.refreshItems();
            owner.updateButtons();      
            owner.lastFilterText = text;
        }
	}
    
    
}

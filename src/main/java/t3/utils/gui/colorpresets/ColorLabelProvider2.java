/*
 * Supplies row text and color for ColorItem elements: the text is the item's Colorable
 * description, and the foreground follows the owning ColorTableEditor's enabled flag.
 */
package t3.utils.gui.colorpresets;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.utils.swt.StyledLabelProvider;

class ColorLabelProvider2 extends StyledLabelProvider {

	final ColorTableEditor owner;
	
	ColorLabelProvider2(ColorTableEditor owner) {
		super();
		this.owner = owner;
	}

	public StyledString getStyledText(Object element) {
		if (element instanceof ColorItem) {
			ColorItem item = (ColorItem)element;
			return new StyledString(item.getInfo().getDescription());
		}
		else {
			return new StyledString("");
		}
	}
	
	@Override
	public Color getForeground(Object element) {
		// The flag is read on every call, so a change to owner.enabled takes effect the next time
		// colors are requested.
		if (!owner.enabled) {
			return owner.disabledForeground;			
		}
		else {
			return null;
		}
	}

}

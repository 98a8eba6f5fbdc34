/*
 * Supplies the label text, icon and text colour for connection entries in a JFace viewer column,
 * driven by each ClientSettings element and a shared highlighter. Elements of any other type get
 * empty text and the base provider's colour and image.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

class ConnectionLabelProvider extends ColumnLabelProvider {
	
	/**
	 * Consulted on each foreground lookup for a connection, so the colour follows the
	 * highlighter's state whenever the viewer refreshes.
	 */
	final ConnectionHighlighter highlighter;
	
	ConnectionLabelProvider(ConnectionHighlighter highlighter) {
		this.highlighter = highlighter;
	}
	
	@Override
	public Color getForeground(final Object element) {
		if( element instanceof ClientSettings ) {
			ClientSettings userPref = (ClientSettings) element;
			if( highlighter.isHighlighted(userPref) ) {
				// The system colour belongs to the display, so it is not disposed here.
				return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
			}else {
				return super.getForeground(element);
			}
		}else {
			return super.getForeground(element);
		}
	}
	
	@Override
	public Image getImage(Object element) {
		if( !(element instanceof ClientSettings) ) {
			return super.getImage(element);
		}else {
			ClientSettings userPref = (ClientSettings) element;
			// Only connections that need user authentication get the UserAuth icon; the rest use
			// the base image.
			if( userPref.requiresUserAuth() ) {
				return IconRegistry2.getIcon(IconKey.UserAuth);
			}else {
				return super.getImage(element);
			}
		}
	}
	
	@Override
	public String getText(final Object element) {
		if( !(element instanceof ClientSettings) ) {
			return "";
		}else {
			return ((ClientSettings) element).getDisplayName();
		}
	}
	
}

/*
 * When the mouse leaves a part of a DisposableShell popup, disposes the popup later on the UI
 * thread unless the control now under the cursor is its main shell, body or header.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

class PopupMouseExitListener extends MouseTrackAdapter {
	final DisposableShell popup;
	PopupMouseExitListener(DisposableShell popup) {
		this.popup = popup;
	}

	@Override
	public void mouseExit(MouseEvent e) {

		// A null cursor control matches none of the three parts, so the popup is then disposed as
		// well.
		Control focusControl = Display.getCurrent().getCursorControl();

		// dispose the popup once the cursor has left all of its parts
		if (focusControl != popup.mainShell && focusControl != popup.bodyControl && focusControl != popup.headerControl)
			Display.getCurrent().asyncExec(() -> popup.dispose());
	}
}

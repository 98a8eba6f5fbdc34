/*
 * Treats a primary-button press on an option's description label like selecting its radio button,
 * running each listener registered on the panel.
 */
package t3.utils.export.wizard.pages.options;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class LabelClickListener extends MouseAdapter {
	final ExportOptionPanel panel;
	
	LabelClickListener(ExportOptionPanel exportOptionPanel) {
		super();
		panel = exportOptionPanel;
	}	
	
	public void mouseDown(MouseEvent e) {
		if (e.button == 1) {
			for(Consumer c : (List<Consumer>) panel.listeners)
				c.accept(panel);
		}
	}
}

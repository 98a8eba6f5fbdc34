/*
 * Forwards every radio-button selection event to each consumer registered on the owning panel,
 * passing the panel itself so listeners know which option fired.
 */
package t3.utils.export.wizard.pages.options;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonSelectionListener extends SelectionAdapter {
	final ExportOptionPanel panel;
	
	ButtonSelectionListener(ExportOptionPanel exportOptionPanel) {
		super();
		panel = exportOptionPanel;
	}	
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		for(Consumer c : (List<Consumer>) panel.listeners)
			c.accept(panel);
	}
}

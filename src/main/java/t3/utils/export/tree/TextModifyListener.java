package t3.utils.export.tree;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Responds to {@code ModifyEvent}s of the panel's text field by
 * transferring its text into the underlying model.
 *
 */
class TextModifyListener implements ModifyListener {
	
	/**
	 * The {@link ExportPanel} that instantiated this listener.
	 */
	final ExportPanel panel;
	
	/**
	 * Instantiates a new listener for the given panel.
	 * 
	 * @param panel	the {@link ExportPanel} that instantiated
	 *              this listener.
	 */
	TextModifyListener(ExportPanel panel) {
		this.panel = panel;
	}
	
	/**
	 * Transfers the text into the underlying model.
	 * 
	 * @param e	the {@code ModifyEvent} from the text field.
	 */
	@Override public void modifyText(ModifyEvent e) {
		// Fires on every edit, so the model follows each keystroke rather than only the final
		// text.
		panel.options.text = panel.textField.getText();
	}
}

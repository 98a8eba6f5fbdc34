package t3.utils.gui;

import org.eclipse.swt.widgets.Text;

/**
 * A labelled control whose value is typed into a text field.
 */
public interface TextFieldControl {

    Text getTextField();
}

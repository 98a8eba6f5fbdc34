package t3.eldanex.gui.editor;

import org.eclipse.swt.widgets.Control;

/**
 * A tab content made of an editor with a toolbar above it; the welcome page hides the toolbar.
 */
public interface EditorPanel {

    Control getToolbar();
}

package t3.utils.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Widgets made in the program's common style.
 */
public enum WidgetType {
	/** A flat tool bar with the item texts right of the icons. */
	TOOL_BAR {
		@Override
		public Control create(Composite parent) {
			return new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
		}
	};

	public abstract Control create(Composite parent);
}

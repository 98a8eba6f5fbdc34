package t3.eldanex.gui.widgets.support;

import org.eclipse.swt.widgets.Shell;

/**
 * What a settings field needs of the window it sits in: the shell to open file choosers and
 * messages over.
 */
public final class GuiContext {

	private final Shell shell;

	public GuiContext(final Shell shell) {
		this.shell = shell;
	}

	public Shell getShell() {
		return shell;
	}
}

/*
 * Base class for the license dialogs. Subclasses supply their content through createControl, and
 * this class wraps it in a titled, application-modal shell with a single OK button.
 * createDialogArea copies the parent shell's icons, applies the title and passes the base dialog
 * area to createControl. create then adjusts the shell size and pins its minimum. addSpacer and
 * addLink are the row helpers that subclasses use to build their content.
 */
package t3.common.license.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.gui.dialogs.BaseDialog;

/**
 * A dialog with an title. Title should be set in the constructor, but only used
 * when rendering the dialog
 */
public abstract class TitledDialog extends BaseDialog {
	
	private final String title;
	
	public TitledDialog(final Shell parent, final String title) {
		super(parent, false);
		// With block-on-open set, open() returns only after the dialog closes.
		setBlockOnOpen(true);
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.RESIZE | SWT.APPLICATION_MODAL);
		this.title = title;
	}

	@Override
	public void create() {
		super.create();
		// This runs after super.create has built the contents, so adjustShellSize sees the final
		// controls, and the minimum size taken next is the adjusted size.
		adjustShellSize();
		
		getShell().setMinimumSize(getShell().getSize());
	}
	
	@Override
	protected Control createDialogArea(final Composite parent) {
		// Icons are copied only when there is a parent shell and it returns images; otherwise the
		// shell keeps its own.
		final Image[] images = null != getParentShell() ? getParentShell().getImages() : null;
		if (null != images) {
			getShell().setImages(images);
		}

		getShell().setText(title);

		return createControl((Composite) super.createDialogArea(parent));
	}
	
	@Override
	protected Point getInitialSize() {
		// 500 by 300 is the starting size, which create then adjusts.
		final int w = 500;
		final int h = 300;
		return new Point(w, h);
	}
	
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true).setFocus();
	}
	
	/**
	 * Create and add controls to it's given parent
	 * 
	 * @param parent
	 *            the parent control reference
	 * 
	 * @return the fully prepared control
	 */
	protected abstract Control createControl(final Composite parent);

    protected final void addSpacer(final Composite parent, final int height) {
		// Adds an empty composite with a size hint 1 pixel wide and height pixels tall, which acts
		// as a vertical gap between rows, for example 10 for a paragraph break.
		new Composite(parent, SWT.NONE).setLayoutData(GridDataBuilder.create().setSizeHint(1, height).build());
	}

	protected final Link addLink(final Composite parent, final String text) {
		// SWT.WRAP together with horizontal grab makes long text wrap at the parent's width
		// instead of widening the dialog.
		final Link link = new Link(parent, SWT.WRAP);
		link.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
		link.setText(text);
		WidgetUtils.applyLinkStyle(link);
		return link;
	}


}

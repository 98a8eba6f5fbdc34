/*
 * Builds the body of a modal dialog telling a listed license user that they have no seat assigned.
 * It uses the TitledDialog helpers to stack wrapped link paragraphs, separated by 10-pixel
 * spacers, in a composite 500 pixels wide.
 */
package t3.common.license.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Resources2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

public class NoSeatDialog extends TitledDialog {
		
	private String assignedUser;

	public NoSeatDialog(final Shell parent, final String title) {
		super(parent, title);
	}
	
	public void setAssignedUser(final String username) {
		assignedUser = username;
	}
	
	@Override
	protected Control createControl(final Composite parent) {
		final Composite mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(LayoutBuilder.create().build());
		// The width hint makes the paragraphs wrap at 500 pixels, and the height follows the
		// wrapped text.
		mainComposite.setLayoutData(GridDataBuilder.createFilled().setSizeHint(500, SWT.DEFAULT).build());

		addLink(mainComposite, "You are listed as a user of this license, but have no seat assigned.");
		addSpacer(mainComposite, 10);
		addLink(mainComposite, "This is probably because you're the owner of this license and are not assigned to the 'User' role. "
				+ "You need the 'User' role in order to use Studio 3T with this license.");
		addSpacer(mainComposite, 10);
		// The License Manager link comes from Resources2.LICENSE_MANAGER_LINK and is embedded in
		// the sentence, so the Link widget renders it as clickable.
		addLink(mainComposite, "You can manage your license through our " + Resources2.LICENSE_MANAGER_LINK.text("License Manager") + ".");
		
		addSpacer(mainComposite, 10);
		addLink(mainComposite, "Until then, you will have access to all Studio 3T Free features.");

		return mainComposite;
	}

}

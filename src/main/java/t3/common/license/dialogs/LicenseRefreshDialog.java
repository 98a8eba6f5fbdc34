/*
 * Builds the body of a modal dialog shown when the local license information has not been
 * refreshed for some time. The TitledDialog base calls createControl while it builds the dialog
 * area. That method stacks wrapped link paragraphs, fixed-height spacers and a bulleted list of
 * likely causes in one composite, and the base class then sizes the shell around the result.
 */
package t3.common.license.dialogs;

import com.google.common.collect.Lists;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Resources2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.gui.Bullet;
import t3.utils.gui.BulletList;
import t3.utils.gui.TextBullet;

public class LicenseRefreshDialog extends TitledDialog {
	
	public LicenseRefreshDialog(final Shell parent, final String title) {
		super(parent, title);
	}
	
	@Override
	protected Control createControl(final Composite parent) {
		final Composite mainComposite = new Composite(parent, SWT.NONE);

		// Children are laid out in the order they are created, so the order of the addLink,
		// addSpacer and BulletList calls below is the order on screen.
		mainComposite.setLayout(LayoutBuilder.create().build());
		// The 500-pixel width hint sets the width at which the SWT.WRAP links wrap, while the
		// SWT.DEFAULT height lets the composite grow with the wrapped text.
		mainComposite.setLayoutData(GridDataBuilder.createFilled().setSizeHint(500, SWT.DEFAULT).build());

		addLink(mainComposite, "Studio 3T needs to keep your local license key up to date by periodically contacting the license portal where your license information is centrally stored. " + "In this way Studio 3T can seamlessly " + "pick up changes such as upgrades or extensions to your license, but also ensure that your license hasn't been revoked or your seat assigned to someone else.");

		addSpacer(mainComposite, 10);
		
		// addLink returns the Link it created, which lets just this paragraph be set in the bold
		// variant of the default JFace font.
		addLink(mainComposite, "You're seeing this message because it hasn't been possible to update the local license information for some time now.")
			.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		addSpacer(mainComposite, 10);
		addLink(mainComposite, "The most likely causes of this issue are:");
		addSpacer(mainComposite, 5);
		BulletList.addItems(mainComposite, Lists.<Bullet>newArrayList(
			new TextBullet("This machine cannot reach the Internet."),
			new TextBullet("A firewall, proxy or other entity is blocking communication with the license manager."))
		);
		addSpacer(mainComposite, 10);
		// The support reference is built from Resources2.SUPPORT_LINK with a path, subpath, query
		// and visible text, then concatenated into the sentence so the Link shows it as a
		// clickable part.
		addLink(mainComposite, "Please make sure that you have a working connection to the Internet and then press \"Refresh license info\". "
				+ "If that doesn't solve your issue, you can " + Resources2.SUPPORT_LINK.path("license-manager").subpath("dialog").query("expired-usage-token").text("reach our support team") + ".");		
		addSpacer(mainComposite, 10);
		addLink(mainComposite, "Note that an uninterrupted connection is not required for working with Studio 3T. However, occasional connectivity is necessary so that "
				+ "your license can be kept up to date.");
		
		return mainComposite;
	}
	
}

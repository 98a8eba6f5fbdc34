/*
 * Shows a fixed-size dialog listing what the commercial editions add, with buttons for support,
 * buying and closing. createDialogArea lays out a title, a wrapped subtitle and four rows, each
 * built by addUpsellRow as an icon beside a bold heading and a wrapped description. The content
 * width comes from dialogWidth per platform, and the height is fixed at 410. The buy button
 * carries an UpsellBuyListener, which opens a web link when the button is selected.
 */
package t3.common.license.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Feature;
import t3.utils.Platform;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.gui.FontCache;
import t3.utils.gui.FontKey;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

/**
 * Provides lists of reasons to upgrade to a commercial edition
 */
public class UpgradeDialog extends BaseDialog {

	public UpgradeDialog(final Shell parent) {
		super(parent, true);
		setDialogTitle(Feature.WANT_MORE.getName());
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite mainComposite = new Composite(parent, SWT.NONE);
		// With no grab in either direction, the size hint holds the content at dialogWidth() by
		// 410 pixels, and isResizable returning false keeps the user from changing it.
		mainComposite.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(false, false).setSizeHint(dialogWidth(), 410).build());
		mainComposite.setLayout(LayoutBuilder.createWithMargins().setEdgeMargins(20, 20, 15, 15).setSpacing(-1, 15).build());

		final Label titleLabel = new Label(mainComposite, SWT.NONE);
		titleLabel.setText("Start getting more value from MongoDB today");
		titleLabel.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.BEGINNING, SWT.CENTER).build());
		// The title font is taken from FontCache under a named key for the current display.
		titleLabel.setFont(FontCache.getFont(FontKey.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, WidgetUtils.getDisplay()));

		final Label subtitleLabel = new Label(mainComposite, SWT.WRAP);
		subtitleLabel.setText("Upgrade to one of our commercial editions to gain access to our advanced tools so you can work faster, smarter and easier:");
		subtitleLabel.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());

		addUpsellRow(mainComposite, IconKey.AiHelperUpsell, "Write faster, better queries instantly", 
				"Use the uniquely intuitive Visual Query Builder and AI Helper to quickly create effective queries " +
				"using the language and syntax you\u2019re comfortable with.");		
		addUpsellRow(mainComposite, IconKey.DatabaseExportUpsell, "Work seamlessly with multiple data sources", 
				"Improve workflows by easily importing and exporting data not just within MongoDB but also including SQL " +
				"instances, as well as other formats (JSON, CSV).");
		addUpsellRow(mainComposite, IconKey.QueryProfilerUpsell, "Quickly optimize slow running queries", 
				"Effortlessly identify and fix slow running queries to remove bottlenecks, mitigate deployment risks and " +
				"improve performance.");
		addUpsellRow(mainComposite, IconKey.LargeAggregateBookmark, "Easily build advanced aggregations", 
				"Simplify building complex yet accurate aggregations, even without MongoDB experience.");

		WidgetUtils.layoutParent(parent);

		return mainComposite;
	}
	
	/**
	 * Picks the content width per platform: 463 on Windows, 560 on Linux, and 493 on any other
	 * platform. Windows is tested first, so it wins if both checks were true.
	 */
	private static int dialogWidth() {
		int w = 493;
		if (Platform.isWindows()) {
			w = 463;
		} else if (Platform.isLinux()) {
			w = 560;
		}
		return w;
	}
	
	/**
	 * Each row is its own two-column composite. The icon label spans two rows in the first column,
	 * so the bold title and then the wrapped description fill the second column, one above the
	 * other.
	 */
	private void addUpsellRow(final Composite parent, final IconKey icon, final String title, final String text) {
		
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());
		composite.setLayout(LayoutBuilder.createWithMargins().columns(2).setSpacing(15, 3).build());
		
		final Label iconLabel = new Label(composite, SWT.NONE);
		iconLabel.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.CENTER, SWT.FILL).setGrabExcessSpace(false, false).setSpan(1, 2).build());
		iconLabel.setImage(IconRegistry2.getIcon(icon));
		
		final Label titleLabel = new Label(composite, SWT.NONE);
		titleLabel.setText(title);
		titleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		
		final Label textLabel = new Label(composite, SWT.WRAP);
		// The description grabs the spare width, so its SWT.WRAP text wraps at the column width
		// instead of widening the row.
		textLabel.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());
		textLabel.setText(text);
		
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		addSupportButton(parent);
		// 13 is a custom button id outside the IDialogConstants set, and the buy action comes from
		// the UpsellBuyListener attached to the returned button.
		createButton(parent, 13, "Buy Studio 3T", false).addSelectionListener(new UpsellBuyListener(this));
		// Close uses CANCEL_ID and is the default button, so pressing Enter triggers it.
		createButton(parent, IDialogConstants.CANCEL_ID, "Close", true);
	}

	@Override
	protected boolean isResizable() {
		return false;
	}

}

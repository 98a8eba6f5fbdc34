/*
 * Dialog that shows a colour legend for comparison results, with one label per chosen legend item
 * and a single Close button. One constructor shows every item under a default title; the other
 * shows only the items passed and uses the given title. createDialogArea checks the chosen set
 * item by item in a fixed order, so labels appear in that order whatever order the items were
 * given in.
 */
package app.compare.sync.ui;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.document.DiffKind;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.swt.GridDataBuilder;

public class DifferenceLegendDialog extends BaseDialog
{
	/**
	 * Items to render; set by the constructor and only read afterwards.
	 */
	private final Set legendItems;
	/**
	 * Resolved once when the class is initialised, through Display.getCurrent(). That call returns
	 * null off the UI thread, so the class must first be used on the UI thread.
	 */
	private static final Color primaryBackground = Theme
		.getThemeColor( "primary-background", Display
			.getCurrent().getSystemColor( SWT.COLOR_WHITE ) );
	/**
	 * Title kept when the all-items constructor is used.
	 */
	private String title = "Synchronize Documents";

	/**
	 * Render all the legend items
	 *
	 * @param shell shell
	 */
	public DifferenceLegendDialog(
		Shell shell )
	{
		super( shell );

		legendItems = EnumSet.allOf( LegendItem.class );
	}

	/**
	 * Render only the legend items you specify.
	 *
	 * @param shell      shell
	 * @param shellTitle title of the dialog shell
	 * @param legendItem legend item to render
	 */
	public DifferenceLegendDialog(
		Shell shell,
		String shellTitle,
		LegendItem... legendItem )
	{
		super( shell );

		// Set.of throws on a duplicate or null item. Passing no items yields an empty set, so the
		// dialog area shows no labels.
		this.legendItems = Set.of( legendItem );
		title = shellTitle;
	}

	@Override
	protected void createButtonsForButtonBar(
		Composite parent )
	{
		// The only button uses the OK id and is the default button, so closing the dialog through
		// it returns OK.
		createButton( parent, IDialogConstants.OK_ID, "Close", true );
	}

	@Override
	protected Control createDialogArea(
		Composite parent )
	{
		Composite legend = new Composite( parent, SWT.NONE );
		legend.setLayout( new GridLayout( 1, false ) );

		// The display is taken once and reused for the system-colour arguments below.
		Display display = Display.getCurrent();

		if( legendItems.contains( LegendItem.DIFFERING ) )
		{
			Label differing = new Label( legend, SWT.NONE );
			differing.setLayoutData( GridDataBuilder.createFilled()
				.setGrabExcessSpace( true, false ).build() );
			differing.setText( "Differing document/field pair" );
			differing.setBackground( DiffKind.differingColour );
			differing.setForeground( Theme.getThemeColor( "text", display
				.getSystemColor( SWT.COLOR_BLACK ) ) );
		}

		if( legendItems.contains( LegendItem.SOURCE_ONLY ) )
		{
			Label sourceOnly = new Label( legend, SWT.NONE );
			sourceOnly.setLayoutData( GridDataBuilder.createFilled()
				.setGrabExcessSpace( true, false ).build() );
			sourceOnly.setText( "Document/field with no target match" );
			sourceOnly.setBackground( DiffKind.sourceOnlyColour );
			sourceOnly.setForeground( Theme.getThemeColor( "text", display
				.getSystemColor( SWT.COLOR_BLACK ) ) );
		}

		if( legendItems.contains( LegendItem.TARGET_ONLY ) )
		{
			Label targetOnly = new Label( legend, SWT.NONE );
			targetOnly.setLayoutData( GridDataBuilder.createFilled()
				.setGrabExcessSpace( true, false ).build() );
			targetOnly.setText( "Document/field with no source match" );
			targetOnly.setBackground( DiffKind.targetOnlyColour );
			targetOnly.setForeground( Theme.getThemeColor( "text", display
				.getSystemColor( SWT.COLOR_BLACK ) ) );
		}

		if( legendItems.contains( LegendItem.MATCH_FIELDS ) )
		{
			Label matchFields = new Label( legend, SWT.NONE );
			matchFields.setLayoutData( GridDataBuilder.createFilled()
				.setGrabExcessSpace( true, false ).build() );
			matchFields.setText( "Match fields" );

			// The background is only set in the dark theme; otherwise the label keeps its default
			// background.
			if( ThemeManager.INSTANCE.isDarkTheme() )
				matchFields.setBackground( primaryBackground );

			matchFields.setForeground( Theme.getThemeColor( "dcs-match-field-text",
				display.getSystemColor( SWT.COLOR_BLUE ) ) );
		}

		if( legendItems.contains( LegendItem.FIELDS_EXCLUDED ) )
		{
			Label fieldsExcluded = new Label( legend, SWT.NONE );
			fieldsExcluded.setLayoutData( GridDataBuilder.createFilled()
				.setGrabExcessSpace( true, false ).build() );
			fieldsExcluded.setText( "Fields excluded from the analysis" );

			// The tertiary-background lookup gets the excluded-field theme lookup as its second
			// argument, and that lookup in turn gets system grey.
			fieldsExcluded.setBackground( Theme.getThemeColor( "tertiary-background",
				Theme.getThemeColor( "dcs-field-excluded-background", display
					.getSystemColor( SWT.COLOR_GRAY ) ) ) );
			// The foreground is a fixed system dark grey rather than a theme colour.
			fieldsExcluded.setForeground( display
				.getSystemColor( SWT.COLOR_DARK_GRAY ) );
		}

		if( legendItems.contains( LegendItem.NO_DIFF ) )
		{
			Label noDiff = new Label( legend, SWT.NONE );
			noDiff.setLayoutData( GridDataBuilder.createFilled()
				.setGrabExcessSpace( true, false ).build() );
			noDiff.setText( "No difference between source and target" );
			noDiff.setBackground( Theme.getThemeColor( "secondary-background",
				display.getSystemColor( SWT.COLOR_WHITE ) ) );
			noDiff.setForeground( Theme.getThemeColor( "text", display
				.getSystemColor( SWT.COLOR_BLACK ) ) );
		}

		// Set here because the shell exists only once the dialog area is being created, not in the
		// constructor.
		legend.getShell().setText( title );

		legend.pack();

		return legend;
	}
}

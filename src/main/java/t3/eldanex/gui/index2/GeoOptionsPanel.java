/*
 * Builds the geospatial options section of the index dialog and keeps it in two-way sync with the
 * shared IndexModel held by IndexDialogContext. createContents must run first: it stores the
 * context and lays out the 2D and 2D sphere groups, plus a geo haystack group for servers older
 * than 4.9.0. It then calls populate to copy model values into the widgets. Each modify listener
 * on a text field calls applyChanges, which parses the inputs back into the model and fires a
 * change event through the context. The updating flag suppresses that write-back while the panel
 * itself is filling the widgets.
 */
package t3.eldanex.gui.index2;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.index.tree.IndexModel;
import t3.utils.BinaryTypeNames;
import t3.utils.Platform;
import t3.utils.connman.version.ServerVersion;
import t3.utils.gui.FontCache;
import t3.utils.gui.FontKey;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;

public class GeoOptionsPanel {

	/**
	 * Fixed width hint shared by every field label, so the inputs in the separate groups start at
	 * the same horizontal position.
	 */
	private static final int LABEL_WIDTH = Platform.isLinux() ? 110 : 100;

	private Text lowerBoundText;
	private Text upperBoundText;
	private Text precisionText;
	private Combo sphereVersionCombo;
	private Text bucketSizeText;

	private Composite rootComposite;
	/**
	 * True while createContents or populate is writing widget text. SWT raises modify events on
	 * setText, and without this guard those events would run applyChanges, push partly filled
	 * values into the model and fire change notifications.
	 */
	private boolean updating;
	/**
	 * Set by createContents; populate and applyChanges both dereference it, so neither may run
	 * before createContents.
	 */
	private IndexDialogContext context;

	public GeoOptionsPanel() {

	}

	public Composite createContents(final IndexDialogContext context, Composite parent) {

		this.context = context;
		// Raised before any widget exists, so the listeners attached below stay silent until
		// populate has filled the fields; it is lowered at the end of this method.
		updating = true;

		rootComposite = new Composite(parent, SWT.NONE);
		rootComposite.setLayout(LayoutBuilder.create().setMargins(0, 10).setSpacing(5, 5).build());
		rootComposite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());

		// add title
		Label title = new Label(rootComposite, SWT.NONE);
		title.setLayoutData(GridDataBuilder.create().setSpan(3, 1).build());
		title.setText("Geo options");
		title.setFont(FontCache.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

		// 2D Composite
		Composite index2dComposite = new Composite(rootComposite, SWT.NONE);
		// Three columns, so the title row can span the whole group while each field row holds a
		// label, an input and its help text.
		index2dComposite.setLayout(LayoutBuilder.create().setNumColumns(3).setMargins(5, 8).build());
		index2dComposite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());

		// add title
		Label title2D = new Label(index2dComposite, SWT.NONE);
		title2D.setLayoutData(GridDataBuilder.create().setSpan(3, 1).build());
		title2D.setText("2D");
		title2D.setFont(FontCache.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

		// 2D component: "Lower bound"
		Label boundsLabel1 = new Label(index2dComposite, SWT.NONE);
		boundsLabel1.setLayoutData(GridDataBuilder.create().setIndent(25, -1).setSizeHint(LABEL_WIDTH, -1).build());
		boundsLabel1.setText("Lower bound:");
		lowerBoundText = WidgetFactory2.textFactory.create(index2dComposite);
		lowerBoundText.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());
		// Whichever field changes, applyChanges re-reads all fields, not just this one.
		lowerBoundText.addModifyListener(e -> applyChanges());
		WidgetUtils.addHelpText(index2dComposite,
		        "By default, a 2d index assumes longitude and latitude and has boundaries of -180 inclusive and 180 non-inclusive. If documents contain coordinate data outside of the "
		                + "specified range, MongoDB returns an error.\n\n"
		                + "You can build a 2d geospatial index with a location range other than the default by specifying a "
		                + "different lower and upper bound.",
		        400);

		// 2D component: "Upper bound"
		Label boundsLabel2 = new Label(index2dComposite, SWT.NONE);
		boundsLabel2.setLayoutData(GridDataBuilder.create().setIndent(25, -1).setSizeHint(LABEL_WIDTH, -1).build());
		boundsLabel2.setText("Upper bound:");
		upperBoundText = WidgetFactory2.textFactory.create(index2dComposite);
		upperBoundText.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());
		upperBoundText.addModifyListener(e -> applyChanges());
		WidgetUtils.addHelpText(index2dComposite,
		        "By default, a 2d index assumes longitude and latitude and has boundaries of -180 inclusive and 180 non-inclusive. If documents contain coordinate data outside of the "
		                + "specified range, MongoDB returns an error.\n\n"
		                + "You can build a 2d geospatial index with a location range other than the default by specifying a "
		                + "different lower and upper bound.",
		        400);

		// 2D component: "Bit precision"
		Label precisionLabel = new Label(index2dComposite, SWT.NONE);
		precisionLabel.setLayoutData(GridDataBuilder.create().setIndent(25, -1).setSizeHint(LABEL_WIDTH, -1).build());
		precisionLabel.setText("Bit precision:");
		precisionText = WidgetFactory2.textFactory.create(index2dComposite);
		precisionText.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());
		precisionText.addModifyListener(e -> applyChanges());
		WidgetUtils.addHelpText(index2dComposite,
		        "By default, a 2d index on legacy coordinate pairs uses 26 bits of precision, which is roughly equivalent to 60 centimeters of precision using the default range of -180 to 180. "
		                + "Precision is measured by the size in bits of the geohash values used to store location data. You can configure geospatial indexes with up to 32 bits of precision.",
		        400);

		// 2D Sphere Composite
		Composite index2ndSphereComposite = new Composite(rootComposite, SWT.NONE);
		index2ndSphereComposite.setLayout(LayoutBuilder.create().setMargins(5, 8).setNumColumns(3).build());
		index2ndSphereComposite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());

		// add title
		Label title2DSphere = new Label(index2ndSphereComposite, SWT.NONE);
		title2DSphere.setLayoutData(GridDataBuilder.create().setSpan(3, 1).build());
		title2DSphere.setText("2D sphere");
		title2DSphere.setFont(FontCache.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

		// add sphere version combo
		Label sphereLabel = new Label(index2ndSphereComposite, SWT.NONE);
		sphereLabel.setLayoutData(GridDataBuilder.create().setIndent(25, -1).setSizeHint(LABEL_WIDTH, -1).build());
		sphereLabel.setText("Sphere version:");
		sphereVersionCombo = new Combo(index2ndSphereComposite, SWT.READ_ONLY);
		sphereVersionCombo.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());
		// The item index equals the sphere version number, with index 0, "(default)", meaning no
		// version. This lets applyChanges and populate convert between the two without a lookup.
		sphereVersionCombo.setItems(new String[] { "(default)", "Version 1", "Version 2" });
		sphereVersionCombo.select(0);
		// Version 3 is offered only when the server is at least 3.2. That makes the item count 3
		// or 4, which is the limit populate checks against.
		if (context.getServerVersion().isAtLeast(ServerVersion.of(3, 2))) {
			sphereVersionCombo.add("Version 3");
		}
		// Selection changes are handled by SphereVersionSelectionListener, which is given this
		// panel.
		sphereVersionCombo.addSelectionListener(new SphereVersionSelectionListener(this));

		WidgetUtils.addHelpText(index2ndSphereComposite,
		        "Choose the version of the 2dsphere index. MongoDB 2.6 introduced version 2 of 2dsphere indexes. Version 2 is the default version of 2dsphere"
		                + " indexes created in MongoDB 2.6.",
		        400);

		// geoHaystack composite
		if (!context.getServerVersion().isAtLeastFull(ServerVersion.of(4, 9, 0))) {
			Composite subcomposite3 = new Composite(rootComposite, SWT.NONE);
			subcomposite3.setLayout(LayoutBuilder.create().setMargins(5, 8).setNumColumns(3).build());
			subcomposite3.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());

			// add title
			Label title3 = new Label(subcomposite3, SWT.NONE);
			title3.setLayoutData(GridDataBuilder.create().setSpan(3, 1).build());
			title3.setText("Geo haystack");
			title3.setFont(FontCache.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

			// add bucket size text box
			Label bucketSizeLabel = new Label(subcomposite3, SWT.NONE);
			bucketSizeLabel.setLayoutData(GridDataBuilder.create().setIndent(25, -1).setSizeHint(LABEL_WIDTH, -1).build());
			bucketSizeLabel.setText("Bucket size:");
			bucketSizeText = WidgetFactory2.textFactory.create(subcomposite3);
			bucketSizeText.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());
			bucketSizeText.addModifyListener(e -> applyChanges());
			WidgetUtils.addHelpText(
			        subcomposite3,
			        "You must specify the bucketSize option when creating a geoHaystack index. A bucketSize of 5 creates an index that groups location values"
			                + " that are within 5 units from a specified longitude and latitude. The bucketSize determines the granularity of the index. As of MongoDB 4.4, Bucket Size/geoHaystack is deprecated.",
			        400);

		}
		else {
			// On newer servers any bucket size already in the model is cleared, so the model holds
			// no value that has no editor on screen.
			if (context.getModel().getBucketSize() != null) {
				context.getModel().setBucketSize((Double) null);
			}
		}

		// Called while updating is still true, so the setText calls inside populate do not loop
		// back into applyChanges.
		populate(context.getModel());

		updating = false;

		return rootComposite;
	}

	/**
	 * Copies model values into the widgets and, in read-only dialogs, disables them. It sets
	 * updating itself, so it can also be called after createContents to reload the panel from
	 * another model.
	 */
	public void populate(IndexModel model) {

		updating = true;

		// populate text boxes
		setTextSafely(lowerBoundText, BinaryTypeNames.toText(model.getLowerBound()));
		setTextSafely(upperBoundText, BinaryTypeNames.toText(model.getUpperBound()));
		setTextSafely(precisionText, BinaryTypeNames.toText(model.getPrecision()));

		// populate combo box
		if (!WidgetUtils.isDisposed(sphereVersionCombo)) {
			// The model stores the version number itself, which doubles as the combo index. For
			// example, 2 selects "Version 2", while null or a negative value selects "(default)".
			Integer sphereVersion = model.getSphereVersion();
			// Holds the item count: 3, or 4 when "Version 3" was added.
			int maxItemIndex = sphereVersionCombo.getItemCount();
			if (maxItemIndex > 0) {
				if (sphereVersion == null || sphereVersion < 0 || sphereVersion > maxItemIndex) {
					sphereVersionCombo.select(0);
				}
				else {
					sphereVersionCombo.select(sphereVersion);
				}
			}
		}

		// populate text box
		setTextSafely(bucketSizeText, BinaryTypeNames.toText(model.getBucketSize()));

		// Read-only mode only disables the inputs, and the values stay visible. The four widgets
		// built in every case are checked as a group, and the bucket box is checked separately
		// because it is built only for older servers.
		if (context.isReadOnly() && !WidgetUtils.isDisposed(rootComposite)) {
			if (!WidgetUtils.isDisposed(lowerBoundText) && !WidgetUtils.isDisposed(upperBoundText) && !WidgetUtils.isDisposed(precisionText)
			        && !WidgetUtils.isDisposed(sphereVersionCombo)) {
				lowerBoundText.setEnabled(false);
				upperBoundText.setEnabled(false);
				precisionText.setEnabled(false);
				sphereVersionCombo.setEnabled(false);
			}
			if (!WidgetUtils.isDisposed(bucketSizeText)) {
				bucketSizeText.setEnabled(false);
			}
		}

		updating = false;
	}

	/**
	 * Rebuilds every geo setting in the model from the current widget text, whichever widget
	 * fired, then fires INDEX_INFO_CHANGED once. Blank or unparsable text stores null rather than
	 * keeping the previous value; for example, a precision of "26x" clears the precision. It
	 * returns at once while updating is set.
	 */
	public void applyChanges() {

		if (updating) {
			return;
		}

		if (!WidgetUtils.isDisposed(bucketSizeText)) {
			String bucketSizeString = bucketSizeText.getText();
			Double bucketSize = null;
			// The blank check skips parsing for empty input; blank and unparsable text both end as
			// null.
			if (!StringUtils.isBlank(bucketSizeString)) {
				try {
					bucketSize = Double.parseDouble(bucketSizeString);
				}
				catch (NumberFormatException e) {
					// Do nothing
				}
			}
			context.getModel().setBucketSize(bucketSize);
		}

		if (!WidgetUtils.isDisposed(sphereVersionCombo)) {
			// The selection index maps straight to the version. Index 2 ("Version 2") stores 2,
			// and index 0 ("(default)") stores null, so no explicit version is set.
			Integer version = sphereVersionCombo.getSelectionIndex();
			if (version == 0) {
				version = null;
			}
			context.getModel().setSphereVersion(version);
		}

		if (!WidgetUtils.isDisposed(precisionText)) {
			String precisionString = precisionText.getText();
			Integer precision = null;
			if (!StringUtils.isBlank(precisionString)) {
				try {
					// Precision is parsed as an integer, unlike the bounds and bucket size, so
					// "26.0" fails to parse and clears the precision.
					precision = Integer.parseInt(precisionString);
				}
				catch (NumberFormatException e) {
					// Do nothing
				}
			}
			context.getModel().setPrecision(precision);
		}

		if (!WidgetUtils.isDisposed(upperBoundText)) {
			String upperBoundString = upperBoundText.getText();
			Double upperBound = null;
			if (!StringUtils.isBlank(upperBoundString)) {
				try {
					upperBound = Double.parseDouble(upperBoundString);
				}
				catch (NumberFormatException e) {
					// Do nothing
				}
			}
			context.getModel().setUpperBound(upperBound);
		}

		if (!WidgetUtils.isDisposed(lowerBoundText)) {
			String lowerBoundString = lowerBoundText.getText();
			Double lowerBound = null;
			if (!StringUtils.isBlank(lowerBoundString)) {
				try {
					lowerBound = Double.parseDouble(lowerBoundString);
				}
				catch (NumberFormatException e) {
					// Do nothing
				}
			}
			context.getModel().setLowerBound(lowerBound);
		}

		// Fired once, after all fields are stored, so listeners see the model with every field
		// updated.
		context.notifyChanged();
	}

	/**
	 * Writes only when WidgetUtils does not report the widget as disposed, so populate can run
	 * even after some widgets are gone.
	 */
	private void setTextSafely(Text box, String text) {
		if (!WidgetUtils.isDisposed(box)) {
			box.setText(text);
		}
	}
}

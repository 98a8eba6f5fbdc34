/*
 * Builds the query preferences page, with rows for the default generated _id type, the schema scan
 * entry position, history size, auto-run, session restore and a warning before destructive
 * scripts. loadValues fills the controls from QueryPreferencesStore and then calls
 * updateFromPreferences. For a free edition or an expired license, that method hides and excludes
 * the history, auto-run and session restore rows. performOk validates the history size first, then
 * writes the values to AppSettings and QueryPreferencesStore, with session restore going to
 * SessionPreferencesStore, and it skips licensed values while their rows are hidden. The _id combo
 * index is mapped to DocumentIdType by position in both saveDefaultIdType and loadValues.
 */
package t3.utils.gui.preferences.panels;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.ApplyTask;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.Platform;
import t3.utils.gui.ObjectCombo;
import t3.utils.gui.ObjectComboSupport;
import t3.utils.gui.dialogs.preferences.PreferencePage;
import t3.utils.gui.dialogs.preferences.PreferencesEvents;
import t3.utils.gui.dialogs.preferences.ValidationError;
import t3.utils.properties.AppSettings;
import t3.utils.properties.EntryPosition;
import t3.utils.ad.enums.DocumentIdType;
import t3.utils.settings.store.QueryPreferencesStore;
import t3.utils.settings.store.SessionPreferencesStore;
import t3.utils.swt.CompareCallback;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;
import t3.utils.testing.TestIds;
import t3.utils.verify.NumericVerifyListener;

public class QueryPreferencesPage extends PreferencePage {

	public static final String SESSION_RESTORE_TEXT= "Enable session restore";

	/**
	 * Filled with every EntryPosition value, so performOk casts the selected item back to
	 * EntryPosition.
	 */
	private ObjectCombo schemaScanCombo;

	/**
	 * The item index carries the meaning: 0 none, 1 ObjectID, 2 UUID, 3 string of ObjectID, 4
	 * string of UUID.
	 */
	private Combo defaultIdTypeCombo;

	private Text historySizeText;
	/**
	 * This row and the session restore and auto-run rows are kept as fields so
	 * updateFromPreferences can hide and exclude them by license.
	 */
	private Composite historySizeRow;
	private Composite sessionRestoreRow;
	/**
	 * Wraps a button whose state is set with ApplyTask values; each state change fires
	 * onSessionRestoreEnabled.
	 */
	private CompareCallback sessionRestoreCheckBox;
	/**
	 * Label text paired with its Label, so the same object can be added or removed as a search
	 * entry in updateFromPreferences.
	 */
	private Pair historySizeLabel;
	private Button autoRunCheckBox;
	private Composite autoRunRow;
	/**
	 * Read through isWarnBeforeDestructive and stored only in QueryPreferencesStore.
	 */
	private Button destructiveWarnCheckBox;

	public QueryPreferencesPage(Composite parent) {
		super(parent);
	}

	@Override
	protected void createControl(Composite parent) {

		container = new Composite(parent, SWT.NONE);
		container.setLayout(LayoutBuilder.builder().margins(25, 0).spacing(-1, 10)
			.build());
		container.setLayoutData(GridDataBuilder.fillBuilder().grab(true, false).build());

		addDefaultIdTypeRow();
		addSchemaScanRow();
		addHistorySizeRow();
		addAutoRunRow();
		addSessionRestoreRow();
		addDestructiveWarningOption();

		// Runs last because it uses every combo, text, checkbox and row field created above;
		// calling it earlier would hit null fields.
		loadValues();
	}

	private void addDestructiveWarningOption() {
		Composite row= new Composite(container, SWT.NONE);
		row.setLayout(LayoutBuilder.builder().columns(1).equalWidth(false).spacing(5, -1).margins(5, 5)
			.build());

		destructiveWarnCheckBox= new Button(row, SWT.CHECK);
		destructiveWarnCheckBox
			.setText("Show warning before running scripts containing destructive actions");
	}

	private void addDefaultIdTypeRow() {
		Composite row= new Composite(container, SWT.NONE);
		row.setLayout(LayoutBuilder.builder().columns(2).equalWidth(false).spacing(5, -1).margins(5, 5)
			.build());
		row.setLayoutData(GridDataBuilder.fillBuilder().grab(true, false).build());

		// The label goes to addSearchEntry as a text/label pair; the history size and session
		// restore entries are registered later, depending on license.
		addSearchEntry(() -> {
			Label label= new Label(row, SWT.NONE);
			String labelText= "Default type for auto-generated document _id:";
			label.setText(labelText);
			return new Pair(labelText, label);
		});

		defaultIdTypeCombo= (Combo) WidgetFactory2.COMBO.create(row);
		defaultIdTypeCombo.setLayoutData(GridDataBuilder.builder().align(4, 128)
			.grab(true, false).build());
		// The order of these adds fixes the indices that the switches in saveDefaultIdType and
		// loadValues depend on, so reordering them means changing both switches.
		defaultIdTypeCombo.add("None/Empty Document (I will enter the _id myself)");
		defaultIdTypeCombo.add("ObjectID");
		defaultIdTypeCombo.add("UUID");
		defaultIdTypeCombo.add("String of ObjectID");
		defaultIdTypeCombo.add("String of UUID");

		TestIds.assign(defaultIdTypeCombo, "PREFERENCES_DEFAULT_TYPE_ID_COMBO");

	}

	private void addSchemaScanRow() {
		Composite row= new Composite(container, SWT.NONE);
		row.setLayout(LayoutBuilder.builder().columns(2).equalWidth(false).spacing(5, -1).margins(5, 5)
			.build());
		row.setLayoutData(GridDataBuilder.fillBuilder().grab(true, false).build());

		addSearchEntry(() -> {
			Label label= new Label(row, SWT.NONE);
			String labelText= "Data for preliminary document set schema scan:";
			label.setText(labelText);
			return new Pair(labelText, label);
		});

		// The initial selection here comes from AppSettings, but loadValues then selects the
		// position held in QueryPreferencesStore, and that selection is what the page ends up
		// showing.
		schemaScanCombo= new ObjectCombo(row,
			new ArrayList<EntryPosition>(Arrays.asList(EntryPosition.values())),
			AppSettings.getInstance().getSchemaScanPosition(), EntryPosition::toString);

		schemaScanCombo.setLayoutData(
			GridDataBuilder.builder().align(4, SWT.CENTER).grab(false, false).build());

		TestIds.assign(ObjectComboSupport.getCombo(schemaScanCombo),
			"PREFERENCES_DEFAULT_SCHEMA_SCAN_ORDER_COMBO");

	}

	private void addHistorySizeRow() {
		// history size row
		historySizeRow= new Composite(container, SWT.NONE);
		historySizeRow.setLayout(LayoutBuilder.builder().columns(2).equalWidth(false)
			.spacing(5, -1).margins(5, 5).build());
		historySizeRow
			.setLayoutData(GridDataBuilder.fillBuilder().grab(true, false).build());

		// history size label
		Label historySizeLabelObject= new Label(historySizeRow, SWT.NONE);
		String labelText= "Max number of queries saved in query history:";
		historySizeLabelObject.setText(labelText);
		historySizeLabel= new Pair(labelText, historySizeLabelObject);

		// history size textbox
		historySizeText= (Text) WidgetFactory2.TEXT.create(historySizeRow);
		historySizeText.setLayoutData(GridDataBuilder.builder().align(4, 128).grab(false, false).hint(60, -1).build());
		// The verify listener limits what can be typed, and isHistorySizeValid still rejects
		// values such as 0 before anything is saved.
		historySizeText.addVerifyListener(new NumericVerifyListener());

		TestIds.assign(historySizeText, "PREFERENCES_MAX_HISTORY_SIZE_TEXTBOX");
	}

	private void addSessionRestoreRow() {
		// restore database session row
		sessionRestoreRow= new Composite(container, SWT.NONE);
		sessionRestoreRow
			.setLayout(LayoutBuilder.builder().columns(1).equalWidth(false)
				.spacing(5, -1).margins(5, 5).build());
		sessionRestoreRow
			.setLayoutData(GridDataBuilder.fillBuilder().grab(true, false).build());

		sessionRestoreCheckBox= new CompareCallback(sessionRestoreRow);
		sessionRestoreCheckBox.setLayout(LayoutBuilder.builder().margins(0, 0).extendedMargins(0, Platform.isLinux() ? 8 : 0, 0, 0)
				.spacing(0, 0)
				.columns(1).build());
		sessionRestoreCheckBox.setLayoutData(GridDataBuilder.fillBuilder().build());
		sessionRestoreCheckBox.getButton().setText(SESSION_RESTORE_TEXT);
		// The event fires on every toggle, before OK is pressed, so listeners see the unsaved
		// state.
		sessionRestoreCheckBox
			.addStateListener((state) -> PreferencesEvents.getInstance()
				.fire("onSessionRestoreEnabled", sessionRestoreCheckBox));

	}

	private void addAutoRunRow() {
		autoRunRow= new Composite(container, SWT.NONE);
		autoRunRow.setLayout(LayoutBuilder.builder().columns(1).equalWidth(false).spacing(5, -1)
			.margins(5, 5).build());
		autoRunRow.setLayoutData(GridDataBuilder.fillBuilder().grab(true, false).build());

		autoRunCheckBox= new Button(autoRunRow, SWT.CHECK);
		autoRunCheckBox.setLayoutData(GridDataBuilder.fillBuilder().build());
		autoRunCheckBox.setText(
			"Automatically execute the query when opening Collection tab");
	}

	public void updateFromPreferences() {
		// This is the same license condition used by isHistorySizeEditable and by the session
		// restore branch in performOk, so the three must stay in agreement.
		boolean excludeControls= LicenseChecker.getInstance().isFreeEdition()
			|| LicenseChecker.getInstance().isLicenseExpired();

		((GridData) historySizeRow.getLayoutData()).exclude= (excludeControls);
		historySizeRow.setVisible(!excludeControls);

		((GridData) sessionRestoreRow.getLayoutData()).exclude= (excludeControls);
		sessionRestoreRow.setVisible(!excludeControls);

		((GridData) autoRunRow.getLayoutData()).exclude= (excludeControls);
		autoRunRow.setVisible(!excludeControls);

		if (!excludeControls) {
			// populate values
			historySizeText.setText(
				Integer.toString(QueryPreferencesStore.getInstance().getMaxHistorySize()));
			// Search entries exist only while their rows are shown and are removed in the other
			// branch, so hidden settings can't be found.
			addSearchEntry(() -> historySizeLabel);

			addSearchEntry(() -> new Pair(SESSION_RESTORE_TEXT, sessionRestoreCheckBox));
			Boolean enabled= SessionPreferencesStore.getInstance().getSessionRestoreEnabled();
			// A null value means nothing has been saved yet: with the SESSION_RESTORE feature it
			// defaults to TRUE; otherwise fromBoolean receives the stored value, e.g. false gives
			// FALSE whatever the feature says.
			if (enabled == null
					&& LicenseChecker.hasFeature(LicenseFeature.SESSION_RESTORE)) {
				sessionRestoreCheckBox.setState(ApplyTask.TRUE);
			} else {
				sessionRestoreCheckBox.setState(ApplyTask.fromBoolean(enabled));
			}
		} else {
			// de-populate values
			removeSearchEntry(() -> historySizeLabel);
			removeSearchEntry(() -> new Pair(SESSION_RESTORE_TEXT, sessionRestoreCheckBox));
		}

		// disable textbox when the saved queries and history feature is unavailable
		if (!LicenseChecker.isFeatureEnabled(LicenseFeature.SAVED_QUERIES_AND_HISTORY)) {
			historySizeText.setEnabled(false);
		}

		// The layout is recomputed because the exclude flags changed above.
		container.layout(true, true);
		container.redraw();
	}

	@Override
	public ValidationError validate() {
		ValidationError error= null;

		// History size is the only check, so the result is either its error or null.
		error= checkHistorySize();
		if (error != null) {
			return error;
		}
		return error;
	}

	private ValidationError checkHistorySize() {
		// If the row is hidden for the license, or the textbox is gone, no check runs and OK is
		// never blocked by history size.
		if (isHistorySizeEditable()) {
			if (!isHistorySizeValid()) {

				// The runnable lets the caller send focus to the bad field; the upper bound shown,
				// 2147483647, is Integer.MAX_VALUE, the largest int.
				return new ValidationError("Invalid History Size",
					"History size must be an integer in the range: 0 < size ≤ 2147483647",
					() -> historySizeText.setFocus());
			}
		}
		return null;
	}

	private boolean isHistorySizeValid() {
		Integer parsedInt= WidgetUtils.parseInteger(historySizeText);
		// For example, "50" passes, while "0" fails on the > 0 test.
		return parsedInt != null && parsedInt > 0;

	}

	@Override
	public void performOk() {
		// A validation error stops the whole save, so unrelated settings such as the _id type are
		// not written either.
		if (validate() != null)
			return;
		// update configuration settings

		saveHistorySize();
		saveDefaultIdType();

		// The combo was filled from EntryPosition.values(), so every item it holds is an
		// EntryPosition.
		EntryPosition order= (EntryPosition) schemaScanCombo.getSelectedItem();

		AppSettings.getInstance().setSchemaScanPosition(order);
		QueryPreferencesStore.getInstance().setSchemaScanPosition(order);

		AppSettings.getInstance().setAutoRunQuery(autoRunCheckBox.getSelection());
		QueryPreferencesStore.getInstance().setAutoRunQuery(autoRunCheckBox.getSelection());
		QueryPreferencesStore.getInstance().setWarnBeforeDestructive(isWarnBeforeDestructive());

		// the session restore setting is only saved while its row is shown
		if (!LicenseChecker.getInstance().isFreeEdition()
			&& !LicenseChecker.getInstance().isLicenseExpired()) {

			Boolean newState= sessionRestoreCheckBox.getState()
				.toBoolean();

			AppSettings.getInstance()
				.setSessionRestoreEnabled(newState);

			SessionPreferencesStore.getInstance().setSessionRestoreEnabled(newState);
		}
	}

	private void saveDefaultIdType() {
		final DocumentIdType defaultType;
		// Index 0 and no selection (-1) both fall to the default and are stored as NONE.
		switch (defaultIdTypeCombo.getSelectionIndex()) {
		case 1:
			defaultType= DocumentIdType.OBJECT_ID;
			break;
		case 2:
			defaultType= DocumentIdType.UUID;
			break;
		case 3:
			defaultType= DocumentIdType.STRING_OBJECT_ID;
			break;
		case 4:
			defaultType= DocumentIdType.STRING_UUID;
			break;
		default:
			defaultType= DocumentIdType.NONE;
			break;
		}

		AppSettings.getInstance().setDefaultIdType(defaultType);
		QueryPreferencesStore.getInstance().setDefaultIdType(defaultType);
	}

	private void saveHistorySize() {
		// Applies the same checks as validation, so the stored size stays unchanged when the row
		// is hidden or the text is invalid.
		if (isHistorySizeEditable() && isHistorySizeValid()) {
			Integer parsedInt= WidgetUtils.parseInteger(historySizeText);
			AppSettings.getInstance()
				.setMaxHistorySize(parsedInt);
			QueryPreferencesStore.getInstance().setMaxHistorySize(parsedInt);
		}
	}

	private boolean isHistorySizeEditable() {
		if (LicenseChecker.getInstance().isFreeEdition()
			|| LicenseChecker.getInstance().isLicenseExpired()) {
			return false;
		}

		// The textbox is null before createControl has run and is disposed once the page's widgets
		// have been destroyed.
		return historySizeText != null && !historySizeText.isDisposed();
	}

	public void setWarnBeforeDestructive(boolean state) {
		// Guards against calls made before the checkbox exists or after it has been disposed; in
		// that case the getter below returns false.
		if (WidgetUtils.isAlive(destructiveWarnCheckBox)) {
			destructiveWarnCheckBox.setSelection(state);
		}
	}

	public boolean isWarnBeforeDestructive() {
		if (WidgetUtils.isAlive(destructiveWarnCheckBox)) {
			return destructiveWarnCheckBox.getSelection();
		}
		return false;
	}

	@Override
	protected void loadValues() {
		int selectedIndex;
		// Reverses the mapping in saveDefaultIdType, e.g. UUID gives index 2, which selects
		// "UUID"; a constant not listed here throws.
		switch (QueryPreferencesStore.getInstance().getDefaultIdType()) {
		case OBJECT_ID:
			selectedIndex= 1;
			break;
		case UUID:
			selectedIndex= 2;
			break;
		case STRING_OBJECT_ID:
			selectedIndex= 3;
			break;
		case STRING_UUID:
			selectedIndex= 4;
			break;
		case NONE:
			selectedIndex= 0;
			break;
		default:
			throw new IncompatibleClassChangeError();
			
		}
		defaultIdTypeCombo.select(selectedIndex);

		schemaScanCombo
			.selectItem(QueryPreferencesStore.getInstance().getSchemaScanPosition());
		autoRunCheckBox.setSelection(QueryPreferencesStore.getInstance().isAutoRunQuery());

		// Also fills the history size and session restore state and applies license visibility,
		// neither of which this method sets directly.
		updateFromPreferences();

		setWarnBeforeDestructive(QueryPreferencesStore.getInstance().isWarnBeforeDestructive());

	}

	@Override
	public void refresh() {
		loadValues();
	}
}

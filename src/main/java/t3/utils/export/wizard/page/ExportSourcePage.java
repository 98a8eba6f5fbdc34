/*
 * Wizard page that offers up to four export scopes (entire collection or view, current query
 * result, current cursor, selected documents) and writes the chosen one into the shared wizard
 * state. Each option panel's listener replaces wizard.sources with a one-element list holding the
 * matching source from wizard.sourceOptions, sets singleSource, saves the scope as the last
 * choice, and refreshes the wizard buttons. When the page is shown, selectDefaultOption chooses a
 * panel, and onPageShown selects it and sets the same source directly. The page is rebuilt in
 * place through refreshSources when the licence state read at build time no longer holds.
 */
package t3.utils.export.wizard.page;

import java.util.Collections;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.BinaryTypeNames;
import t3.utils.FeatureFlags;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.export.notice.UpgradeNotice;
import t3.utils.export.source.ByteLengthWeigher;
import t3.utils.export.wizard.ExportWizardState;
import t3.utils.export.wizard.pages.options.ExportOptionBuilder;
import t3.utils.export.wizard.pages.options.ExportOptionGroup;
import t3.utils.export.wizard.pages.options.ExportOptionPanel;
import t3.utils.export.wizard.pages.options.ExportScope;
import t3.utils.gui.UpgradeLinks;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.properties.DefaultStoreHolder;
import t3.utils.properties.ManagedPropertyStore;

/**
 * Wizard page for choosing what to export: the entire collection/view, the current query,
 * the current cursor or the selected documents.
 */
@SuppressWarnings("restriction")
public class ExportSourcePage extends BaseWizardPage {

	private final ExportWizardState wizard;
	private ExportOptionPanel entireCollectionOption;
	private ExportOptionPanel currentQueryOption;
	private ExportOptionPanel currentCursorOption;
	private ExportOptionPanel selectedDocumentsOption;
	private final ManagedPropertyStore settings;
	/**
	 * Stores an ExportScope constant name; the current-cursor option is saved as
	 * CURRENT_QUERY_RESULT.
	 */
	private static final String LAST_SOURCE_TYPE_KEY = "lastSelectedExportSourceType";
	/**
	 * The parent composite is kept so refreshSources can dispose of its children and rebuild into
	 * the same place.
	 */
	private Composite container;
	/**
	 * Licence state captured at build time; refreshSources compares it with the current value to
	 * decide whether to rebuild.
	 */
	private boolean hasMoreSources;

	public ExportSourcePage(ExportWizardState wizard) {

		super("query_result_source_page");

		setTitle("Export source");
		setDescription("Please choose an export source");
		this.wizard = wizard;
		// Settings are scoped to "ExportWizard", so the last-choice key is stored and read under
		// that scope.
		settings = DefaultStoreHolder.getDefault().scoped("ExportWizard");

	}

	@Override
	public void createPageContent(Composite parent) {

		container = parent;
		getShell().setLayout(LayoutBuilder.create().margins(0, 0).build());
		parent.setLayout(LayoutBuilder.create().margins(0, 0).build());

		createPageHeader(parent, getTitle(), getDescription());

		// Build panel
		ExportOptionGroup sourceTable = new ExportOptionGroup(parent, SWT.NONE);
		sourceTable.setLayout(LayoutBuilder.create().extendedMargins(15,15,0,6).spacing(SWT.DEFAULT, 15).build());
		sourceTable.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());

		// Read again on every rebuild, so a rebuilt page reflects the licence state at that
		// moment.
		hasMoreSources = LicenseChecker.getInstance().hasMoreSources();

		// About enjoying more export sources...
		if (hasMoreSources) {
			// The notice is given refreshSources as its callback, which rebuilds the page once the
			// licence no longer reports more sources.
			new UpgradeNotice(sourceTable, "enjoy more export sources", this::refreshSources);
		}

		addEntireCollectionOption(sourceTable);
		addCurrentQueryOption(sourceTable);

		// With ROBO enabled, only two panels are built and the cursor and selected-documents
		// fields stay null.
		if (!FeatureFlags.ROBO.isEnabled()) {
			addCurrentCursorOption(sourceTable);
			addSelectedDocumentsOption(sourceTable);
		}

	}

	private void addSelectedDocumentsOption(ExportOptionGroup sourceTable) {
		// The upgrade link appears only when no upgrade notice is shown and the feature is
		// unlicensed; in every other case the link text is empty.
		selectedDocumentsOption = new ExportOptionPanel(sourceTable, ExportOptionBuilder.of("Selected Documents", "Export the currently selected document(s).\n" + "Exporting selected document(s) cannot be saved as a task.")
				.linkText(!hasMoreSources && !LicenseChecker.hasFeature(LicenseFeature.EXPORT_SELECTED_DOCUMENTS) ?
						BinaryTypeNames.toLinkText(UpgradeLinks.forFeature(LicenseFeature.EXPORT_SELECTED_DOCUMENTS, "export-wizard")) :
						"")
				.build());
		// Selecting the option replaces sources with the selected-documents source and saves
		// SELECTED_DOCUMENTS, which selectDefaultOption maps back to this panel.
		selectedDocumentsOption.addListener(acc -> {
			wizard.sources = Collections.singletonList(wizard.sourceOptions.selectedDocumentsSource);
			wizard.singleSource = true;
			settings.put(LAST_SOURCE_TYPE_KEY, ExportScope.SELECTED_DOCUMENTS.toString());
			getWizard().getContainer().updateButtons();
		});
		// The enabled state is read once while the panel is built, so a later change appears only
		// after a rebuild.
		selectedDocumentsOption.setEnabled(wizard.sourceOptions.selectedDocumentsEnabled.get());
	}

	private void addCurrentCursorOption(ExportOptionGroup sourceTable) {
		currentCursorOption = new ExportOptionPanel(sourceTable, ExportOptionBuilder.of("Current Cursor", "Export the current cursor. " + LicenseChecker.getProductName()
			+" will export the current page of documents " +
			"and the remaining documents in the cursor.\n" +
			"Note that this will exhaust the cursor, meaning you will have to execute the query again if you wish to page through more documents." +
			"\n" +
			"Exporting the current cursor cannot be saved as a task.")
				.linkText(!hasMoreSources && !LicenseChecker.hasFeature(LicenseFeature.EXPORT_CURRENT_CURSOR) ?
						BinaryTypeNames.toLinkText(UpgradeLinks.forFeature(LicenseFeature.EXPORT_CURRENT_CURSOR, "export-wizard")) :
						"")
			.build()
		);
		currentCursorOption.addListener(acc -> {
			wizard.sources = Collections.singletonList(wizard.sourceOptions.currentCursorSource);
			wizard.singleSource = true;
			settings.put(LAST_SOURCE_TYPE_KEY, ExportScope.CURRENT_QUERY_RESULT.toString());
			getWizard().getContainer().updateButtons();
		});
		currentCursorOption.setEnabled(wizard.sourceOptions.currentCursorEnabled.get());
	}

	private void addCurrentQueryOption(ExportOptionGroup sourceTable) {
		// A ByteLengthWeigher query source is licensed as a find query and any other source as an
		// aggregation; this choice picks which feature the upgrade link names.
		LicenseFeature queryFeature = wizard.sourceOptions.currentQuerySource instanceof ByteLengthWeigher ?
				LicenseFeature.EXPORT_FIND_QUERY :
				LicenseFeature.EXPORT_AGGREGATION_QUERY;
		currentQueryOption = new ExportOptionPanel(sourceTable, ExportOptionBuilder.of("Current Query Result", "Export the current query result.\n"
				+ LicenseChecker.getProductName()
				+" will execute the query again before exporting. "
				+ "You can continue working with the query results after the export.")
				.linkText(!hasMoreSources && !LicenseChecker.hasFeature(queryFeature) ?
						BinaryTypeNames.toLinkText(UpgradeLinks.forFeature(queryFeature, "export-wizard")) :
						"")
				.build());
		currentQueryOption.addListener(acc -> {
			wizard.sources = Collections.singletonList(wizard.sourceOptions.currentQuerySource);
			wizard.singleSource = true;
			settings.put(LAST_SOURCE_TYPE_KEY, ExportScope.CURRENT_QUERY.toString());
			getWizard().getContainer().updateButtons();
		});
		currentQueryOption.setEnabled(wizard.sourceOptions.currentQueryEnabled.get());
	}

	private void addEntireCollectionOption(ExportOptionGroup sourceTable) {
		entireCollectionOption = new ExportOptionPanel(sourceTable, ExportOptionBuilder.of("Entire Collection/View", "Export the entire collection/view")
				.linkText(!hasMoreSources && !LicenseChecker.hasFeature(LicenseFeature.EXPORT_ENTIRE_COLLECTION) ?
						BinaryTypeNames.toLinkText(UpgradeLinks.forFeature(LicenseFeature.EXPORT_ENTIRE_COLLECTION, "export-wizard")) :
						"")
				.build());
		entireCollectionOption.addListener(acc -> {
			wizard.sources = Collections.singletonList(wizard.sourceOptions.entireCollectionSource);
			wizard.singleSource = true;
			settings.put(LAST_SOURCE_TYPE_KEY, ExportScope.ENTIRE_COLLECTION.toString());
			getWizard().getContainer().updateButtons();
		});
		entireCollectionOption.setEnabled(wizard.sourceOptions.entireCollectionEnabled.get());
	}

	// Prefers the last used source if it is still enabled, otherwise the first enabled one
	private ExportOptionPanel selectDefaultOption() {
		// An empty default means no stored choice, so the method goes straight to the fallback
		// order.
		String lastSelectedPref = settings.getProperty(LAST_SOURCE_TYPE_KEY, "");
		if (!lastSelectedPref.isEmpty()) {
			// valueOf throws IllegalArgumentException if the stored text is not an ExportScope
			// constant name.
			ExportScope lastExportScope = ExportScope.valueOf(lastSelectedPref);
			if (lastExportScope.equals(ExportScope.ENTIRE_COLLECTION) && wizard.sourceOptions.entireCollectionEnabled.get()) {
				return entireCollectionOption;
			}
			if (lastExportScope.equals(ExportScope.CURRENT_QUERY) && wizard.sourceOptions.currentQueryEnabled.get()) {
				return currentQueryOption;
			}
			if (lastExportScope.equals(ExportScope.CURRENT_QUERY_RESULT) && wizard.sourceOptions.currentCursorEnabled.get()) {
				return currentCursorOption;
			}
			if (lastExportScope.equals(ExportScope.SELECTED_DOCUMENTS) && wizard.sourceOptions.selectedDocumentsEnabled.get()) {
				return selectedDocumentsOption;
			}
		}
		// Fallback order is query, then cursor, then selected documents. For example, with no
		// stored choice, the query disabled and the cursor enabled, the cursor panel is returned.
		if (wizard.sourceOptions.currentQueryEnabled.get()) {
			return currentQueryOption;
		}
		if (wizard.sourceOptions.currentCursorEnabled.get()) {
			return currentCursorOption;
		}
		if (wizard.sourceOptions.selectedDocumentsEnabled.get()) {
			return selectedDocumentsOption;
		}
		// Returned even when the entire-collection option is disabled, because it is the last
		// resort.
		return entireCollectionOption;
	}

	@Override
	public boolean onPageShown() {
		ExportOptionPanel initialOption = selectDefaultOption();
		initialOption.setSelected(true);
		initialOption.focus();

		// Sets the source that matches the chosen panel without relying on that panel's listener,
		// and does not rewrite the saved choice.
		if (initialOption == currentQueryOption) {
			wizard.sources = Collections.singletonList(wizard.sourceOptions.currentQuerySource);
		} else if (initialOption == currentCursorOption) {
			wizard.sources = Collections.singletonList(wizard.sourceOptions.currentCursorSource);
		} else if (initialOption == selectedDocumentsOption) {
			wizard.sources = Collections.singletonList(wizard.sourceOptions.selectedDocumentsSource);
		} else {
			wizard.sources = Collections.singletonList(wizard.sourceOptions.entireCollectionSource);
		}

		wizard.singleSource = true;
		getWizard().getContainer().updateButtons();
		return super.onPageShown();
	}

	@Override
	public boolean isPageComplete () {
		// A null list, an empty list, or a null element all leave the page incomplete. A null
		// element arises when the chosen option's source in sourceOptions is null, because
		// singletonList keeps that null.
		return wizard.sources != null && !wizard.sources.isEmpty() && !wizard.sources.stream().anyMatch(Objects::isNull);
	}

	private void refreshSources() {
		// Rebuilds only when the page was built with hasMoreSources true and the licence now
		// reports false; in every other case nothing changes.
		if (!hasMoreSources || LicenseChecker.getInstance().hasMoreSources()) {
			return;
		}
		Control[] previousControls = container.getChildren();
		for (Control previousControl : previousControls) {
			// Every child is disposed, including the header, because createPageContent recreates
			// the header as well as the options.
			previousControl.dispose();
		}
		createPageContent(container);
		// The layout is recomputed through all descendants so the new controls are sized and
		// placed.
		container.layout(true,true);
	}

	@Override
	public void refresh(){
		refreshSources();
	}

}

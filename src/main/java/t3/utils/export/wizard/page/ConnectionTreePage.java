/*
 * Wizard page that turns the user's connection-tree selection into the export sources held in the
 * shared wizard state. Each selection change clears wizard.sources and rebuilds it. With an export
 * format set, only a single selected node is taken, and only if the format accepts that kind of
 * source. Without a format, every selected connection node becomes a source, and singleSource is
 * derived from the result. The page counts as complete only while it is current and at least one
 * source is present.
 */
package t3.utils.export.wizard.page;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.ConnectionTreeView;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.ServerExportSource;
import t3.utils.export.source.DatabaseExportSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.ExportTarget;
import t3.utils.export.source.InMemoryStorage;
import t3.utils.export.source.OidcConnectionChecker;
import t3.utils.export.source.SerializableExportSource;
import t3.utils.export.wizard.ExportWizardState;
import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.tree.ConnectionNode2;

/**
 * Wizard page for choosing the connection tree items to export.
 */
@SuppressWarnings("restriction")
public class ConnectionTreePage extends BaseWizardPage {

	private ExportWizardState wizard;
	/**
	 * Null selects the multi-selection mode in onSelectionChanged; a format limits the page to one
	 * node filtered by that format.
	 */
	private ExportFormat sourceType = null;
	private ConnectionTreeView treeViewer;

	public ConnectionTreePage(ExportWizardState wizard) {
		this(wizard, null);
	}

	public ConnectionTreePage(ExportWizardState wizard, ExportFormat type) {

		super("conn_tree_selection_page");

		setTitle("Choose connection tree items to export");
		setDescription("Select any items from the connection tree that you would like to export");
		this.wizard = wizard;
		this.sourceType = type;

	}

	@Override
	public void createPageContent(Composite parent) {

		getShell().setLayout(LayoutBuilder.create().margins(0, 0).build());
		parent.setLayout(LayoutBuilder.create().margins(0, 0).build());
		createPageHeader(parent, getTitle(), getDescription());

		Composite panelComp = new Composite(parent, SWT.NONE);
		panelComp.setLayout(LayoutBuilder.create().extendedMargins(15,15,0,6).spacing(SWT.DEFAULT, 10).build());
		panelComp.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).setSizeHint(SWT.DEFAULT, 400).build());

		// onSelectionChanged is the tree's selection callback, so every selection change rewrites
		// wizard.sources.
		treeViewer = new ConnectionTreeView(panelComp, true, 6, this::onSelectionChanged, wizard.connection);

	}

	@Override
	public boolean isPageComplete() {
		// An empty selection, or a page that is not the one shown, keeps Next and Finish from
		// being enabled through this page.
		return !wizard.sources.isEmpty() && isCurrentPage();
	}

	@Override
	public void refresh(){
		treeViewer.reloadTree();
	}

	@Override
	public void dispose() {
		super.dispose();
		treeViewer.dispose();
	}

	private void onSelectionChanged(IStructuredSelection selection) {
		// Cleared first, so a selection that yields no usable source leaves the list empty and the
		// page incomplete.
		wizard.sources.clear();

		if (sourceType != null) {
			// Selecting zero or several items in single-format mode adds no source at all.
			if (selection.size() == 1) {
				Object value = selection.iterator().next();
				SerializableExportSource source = ExportTarget.fromTreeData(value);
				if (source != null) {
					// EXCEL, CSV, SQL and COLLECTION accept only CollectionSource or
					// InMemoryStorage, MONGODUMP needs isExportable, and JSON accepts any source.
					switch (sourceType) {
						case EXCEL:
						case CSV:
						case SQL:
						case COLLECTION:
							if (source instanceof CollectionSource || source instanceof InMemoryStorage) {
								wizard.sources.add(source);
							}
							break;
						case MONGODUMP:
							if (isExportable(source)) {
								wizard.sources.add(source);
							}
							break;
						case JSON:
							wizard.sources.add(source);
							break;
					}
					// Casts without a check, so fromTreeItem must return a source only for
					// connection tree nodes. The connection is recorded even when the format
					// filter dropped the source.
					wizard.selectedConnection = ((ConnectionNode2)value).getConnection();
				}
			}
		} else {
			// Items that are not ConnectionNode2 are skipped, as are nodes for which fromTreeData
			// returns null.
			for (Object value : selection.toList()) {
				if (value instanceof ConnectionNode2) {
					SerializableExportSource source = ExportTarget.fromTreeData(value);
					if (source != null) {
						wizard.sources.add(source);
					}
				}
			}
			// True only for exactly one batched source: one batched source gives true, while two
			// sources or one unbatched source give false.
			wizard.singleSource = wizard.sources.size() == 1 && ((ExportSource) wizard.sources.get(0)).isBatched();
		}
		// Makes the container ask isPageComplete again so the buttons follow the new selection.
		getWizard().getContainer().updateButtons();
	}

	/**
	 * MONGODUMP needs a server, database or collection source that has no OIDC connection.
	 */
	private static boolean isExportable(ExportSource source) {
		return OidcConnectionChecker.hasNoOidcConnections(List.of(source)) &&
				(source instanceof ServerExportSource
				|| source instanceof DatabaseExportSource
				|| source instanceof CollectionSource);
	}

}

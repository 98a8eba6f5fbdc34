/*
 * Opens task specs as closable tabs and keeps a bimap from each spec's UUID to the control showing
 * it, so a spec already on screen is focused instead of opened twice. openSpec, reached directly
 * or through openProvider and openTask, dispatches on the spec type to a per-kind method; several
 * run a license check first, then give openWithFactory a function that builds the content from a
 * TabSpec. openWithFactory picks the target tab, inserts the item, builds and attaches the content
 * and registers it. A dispose listener drops each entry when its control is disposed, and isOpen,
 * reloadTab and registerTab read that map.
 */
package app.eldanex.gui;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

import dbtool.utils.export.ImportConflictMode;
import t3.tasks.IdFormatter;
import t3.tasks.ReadOnlyCheck;
import t3.utils.ProcessTask;
import t3.transfer.TransferProvider;
import t3.utils.export.importunit.ImportTarget;

import app.compare.sync.ui.ComparisonSet;
import t3.compare.sync.DataCompareTab;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab;
import t3.eldanex.gui.model.ScriptJob;
import t3.eldanex.gui.intellishell.script.tab.IntelliShellTab;
import t3.eldanex.gui.migrationfromsql.MigrationFromSqlWizard;
import t3.eldanex.gui.migrationtosql.MigrationToSqlWizard;
import t3.eldanex.gui.reschema.ReschemaWizard;
import t3.spec.BsonArchiveImportSpec;
import t3.spec.BsonFolderImportSpec;
import t3.spec.CollectionImportSpec;
import t3.spec.CsvImportSpec;
import t3.spec.DataCompareSpec;
import t3.spec.DataMaskingSpec;
import t3.spec.ExportSpec;
import t3.spec.IntelliShellScriptSpec;
import t3.spec.JsonImportSpec;
import t3.spec.MigrationFromSqlSpec;
import t3.spec.MigrationToSqlSpec;
import t3.spec.ReschemaSpec;
import t3.spec.Spec;
import t3.spec.SqlImportSpec;
import t3.spec.ui.TabContent;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import t3.utils.export.exporter.ui.ExportComposite;
import t3.utils.export.importer.BsonArchiveImportWizard;
import t3.utils.export.importer.BsonFolderImportWizard;
import t3.utils.export.importer.CollectionImportWizard;
import t3.utils.export.importer.CsvImportWizard;
import t3.utils.export.importer.JsonImportWizard;
import t3.utils.export.importer.sql.SqlImportWizard;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.swt.tabs.TabContentComposite;
import t3.utils.analytics.UsageTracker;

public class DocumentTabs {

	/**
	 * Captured once, when the singleton is first created by getInstance.
	 */
	private AppWindow appWindow = AppWindow.getInstance();

	/**
	 * maps from uuid to controls (mostly {@link TabContentComposite}s)
	 */
	private BiMap controlsByUuid =  HashBiMap.create();


	private static DocumentTabs instance;
	private DocumentTabs() {}

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static DocumentTabs getInstance() {
		if (instance == null) {
			instance = new DocumentTabs();
		}
		return instance;
	}

	@SuppressWarnings("unchecked")
	public boolean isOpen(Spec parentSpec) {
		// True whenever a control is registered for the UUID, even one whose tab item was closed
		// but which is not yet disposed; focusIfOpen handles that case.
		return controlsByUuid.containsKey(parentSpec.getUuid());
	}

	@SuppressWarnings("unchecked")
	private void focusTab(TabContentComposite content) {
		// Selects the first ConnectionTab holding this content; if no tab holds it, nothing is
		// selected or focused.
		for (ConnectionTab t : (Collection<ConnectionTab>) ConnectionTab.getAll()) {
			if (t.findItem(content) != null) {
				t.select(content);
				content.setFocus();
				break;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private boolean focusIfOpen(Spec parentSpec) {
		// Returns true only when the registered content still has a tab item, after bringing that
		// tab forward.
		if (isOpen(parentSpec)) {
			// The cast expects the registered control to be a TabContentComposite.
			TabContentComposite content = (TabContentComposite) controlsByUuid.get(parentSpec.getUuid());
			if (content.getTabItem() != null) {
				focusTab(content);
				return true;
			}
			// a closed tab leaves its content behind: it is let go, and the task opens anew
			content.dispose();
		}
		// Reached when nothing is registered or the stale content was disposed; disposing runs the
		// listener from removeOnDispose, which drops the old entry.
		return false;
	}

	@SuppressWarnings("unchecked")
	public void registerTab(TabContentComposite content, UUID id) {
		// Finds the UUID this content is already filed under, or null if it has none.
		UUID uuid = (UUID) controlsByUuid.inverse().get(content);
		if (uuid == null) {
			// Putting an id that already maps to other content replaces that content, which is
			// then no longer reachable through the map.
			controlsByUuid.put(id, content);
			removeOnDispose(content);
		} else {
			// Content filed under a different UUID is moved; the dispose listener from its first
			// registration still applies because it removes by content, not by key.
			if (!uuid.equals(id)) {
				controlsByUuid.remove(uuid);
				controlsByUuid.put(id, content);
			}
		}
	}
	/**
	 * Removes through the inverse view, so the entry goes whatever UUID the content is filed under
	 * when it is disposed.
	 */
	private void removeOnDispose(Control content) {
		content.addDisposeListener(e -> {
			controlsByUuid.inverse().remove(content);
		});
	}

	/**
	 * Casts the spec to the class for its type, so a spec whose class does not match its type
	 * throws ClassCastException; types with no case open nothing.
	 */
	public void openSpec(ConnectionTab preferredTab, int preferredIndex, Spec spec) {
		switch (spec.getType()) {
			case EXPORT:
				openExport(preferredTab, preferredIndex, (ExportSpec)spec);
				break;
			case RESCHEMA:
				openReschema(preferredTab, preferredIndex, (ReschemaSpec)spec);
				break;
			case MIGRATION_TO_SQL:
				openMigrationToSql(preferredTab, preferredIndex, (MigrationToSqlSpec)spec);
				break;
			case MIGRATION_FROM_SQL:
				openMigrationFromSql(preferredTab, preferredIndex, (MigrationFromSqlSpec)spec);
				break;
			case DATA_MASKING:
				openDataMasking(preferredTab, preferredIndex, (DataMaskingSpec)spec);
				break;
			case DCS:
				openDcs(preferredTab, preferredIndex, (DataCompareSpec)spec);
				break;
			case JSON_IMPORT:
				openJsonImport(preferredTab, preferredIndex, (JsonImportSpec)spec);
				break;
			case CSV_IMPORT:
				openCsvImport(preferredTab, preferredIndex, (CsvImportSpec)spec);
				break;
			case SQL_IMPORT:
				openSqlImport(preferredTab, preferredIndex, (SqlImportSpec)spec);
				break;
			case COLLECTION_IMPORT:
				openCollectionImport(preferredTab, preferredIndex, (CollectionImportSpec)spec);
				break;
			case BSON_FOLDER_IMPORT:
				openBsonFolderImport(preferredTab, preferredIndex, (BsonFolderImportSpec)spec);
				break;
			case BSON_ARCHIVE_IMPORT:
				openBsonArchiveImport(preferredTab, preferredIndex, (BsonArchiveImportSpec)spec);
				break;
			case INTELLISHELL_SCRIPT:
				openIntelliShellScript(preferredTab, preferredIndex, (IntelliShellScriptSpec)spec);
				break;

			default:
				break;
		}
	}

	/**
	 * Opens a saved task chosen in a dialog: its definition, the settings its tab was saved with,
	 * becomes the spec of its kind; the import kinds read their target from the keys
	 * ImportTarget.toMap writes. Kinds whose tab needs more than settings open nothing here.
	 */
	public void openProvider(ConnectionTab preferredTab, TransferProvider provider) {
		ReadOnlyCheck task = provider.getTask();
		// A task without a definition gets an empty map, so the key lookups below return null
		// instead of failing on a null map.
		Map<String, Object> settings = task.getDefinition() == null ? new HashMap<>() : task.getDefinition();
		UUID id = task.getUuid();
		String name = task.getName();
		// Each stored type becomes its spec class; import kinds also rebuild an ImportTarget, the
		// BSON folder kind reads its path from the "folder" key, and the migration kinds rebuild
		// connection references from stored UUID strings.
		Spec spec = switch (task.getTaskType()) {
			case EXPORT -> new ExportSpec(id, name, settings);
			case RESCHEMA -> new ReschemaSpec(id, name, settings);
			case JSON_IMPORT -> new JsonImportSpec(id, name, settings, importTarget(settings));
			case CSV_IMPORT -> new CsvImportSpec(id, name, settings, importTarget(settings));
			case SQL_IMPORT -> new SqlImportSpec(id, name, settings, importTarget(settings));
			case COLLECTION_IMPORT -> new CollectionImportSpec(id, name, settings, importTarget(settings));
			case BSON_ARCHIVE_IMPORT -> new BsonArchiveImportSpec(id, name, settings, importTarget(settings));
			case BSON_FOLDER_IMPORT -> new BsonFolderImportSpec(id, name, settings, importTarget(settings), (String) settings.get("folder"));
			case INTELLISHELL_SCRIPT -> new IntelliShellScriptSpec(id, name, settings, new ScriptJob(settings));
			case MIGRATION_TO_SQL -> new MigrationToSqlSpec(id, name, settings, new MigrationToSqlSpec.SqlTarget(
					uuid(settings.get("sourceConnectionId")), uuid(settings.get("targetConnectionId"))));
			case MIGRATION_FROM_SQL -> new MigrationFromSqlSpec(id, name, settings, new MigrationFromSqlSpec.SqlSource(
					uuid(settings.get("sqlConnectionId")), (String) settings.get("database")));
			default -> null;
		};
		// Types not listed above, such as data masking or data compare, end here with a warning
		// and no tab.
		if (spec == null) {
			Logger.warn("A saved {} task is not opened from here", task.getTaskType());
			return;
		}
		// Going through openSpec applies the same license checks and the same focus-if-open rule
		// as opening a tab directly.
		openSpec(preferredTab, -1, spec);
	}

	/**
	 * Accepts any object whose toString is a UUID string; null stays null, and a malformed string
	 * throws IllegalArgumentException.
	 */
	private static UUID uuid(Object id) {
		return id == null ? null : UUID.fromString(id.toString());
	}

	/**
	 * Missing connection or mode keys become null; a connection value that is not a UUID string,
	 * or a mode not naming an ImportConflictMode constant, throws out of openProvider.
	 */
	private static ImportTarget importTarget(Map<String, Object> settings) {
		Object connection = settings.get("connectionUUID");
		Object mode = settings.get("insertionMode");
		return new ImportTarget(connection == null ? null : UUID.fromString((String) connection),
				(String) settings.get("targetDatabase"), (String) settings.get("targetCollection"),
				mode == null ? null : ImportConflictMode.valueOf((String) mode));
	}

	/** Opens a saved task chosen in a dialog in the main window's tabs, or focuses its open tab. */
	public void openTask(ReadOnlyCheck task) {
		// A null tab makes openWithFactory fall back to the window's document tabs.
		openProvider(null, new TransferProvider(task));
	}

	@SuppressWarnings("unchecked")
	private void openWithFactory(ConnectionTab preferredTab, int preferredIndex, Spec parentSpec, Function<TabSpec, TabContentComposite> contentCreator) {
		// Ends here when the spec's tab is shown; a stale, closed one has been disposed by this
		// point and a new tab is built.
		if (focusIfOpen(parentSpec)) return;

		ConnectionTab tabToUse = preferredTab;

		ClientHandle clientHandle;
		// A missing or disposed preferred tab falls back to the window's document tabs, and the
		// requested index is dropped since it referred to the other tab.
		if (tabToUse == null || tabToUse.isDisposed()) {
			tabToUse = appWindow.getDocumentTabs();
			preferredIndex = -1;
			clientHandle = tabToUse.getClientHandle();
		} else {
			clientHandle = tabToUse.getClientHandle();
		}

		// The item is inserted before the content exists so it can reach the factory through
		// TabSpec along with the client handle and the spec.
		AppTabItem item = tabToUse.insertItem(clientHandle, preferredIndex, false);
		item.setShowClose(true);
		TabContentComposite content = (TabContentComposite) contentCreator.apply(new TabSpec(this, item, clientHandle, parentSpec));
		// a saved task's tab saves into that task
		if (content instanceof ProcessTask) {
			((ProcessTask) content).setTask(IdFormatter.getInstance().findById(parentSpec.getUuid()));
		}
		// Text and control are set only after the factory returns, and the tab is shown after
		// that.
		item.setText(parentSpec.getName());
		item.setControl(content);

		tabToUse.showItem(item);
		appWindow.onTasksTabSelected(AppWindow.getShell());

		// Registration comes last, so the map gains an entry only once content was built and
		// attached.
		removeOnDispose(content);
		controlsByUuid.put(parentSpec.getUuid(), content);
	}

	/**
	 * With no tab given, openWithFactory places the tab in the window's document tabs.
	 */
	public void openExport(ExportSpec parentSpec) {
		openExport(null, -1, parentSpec);
	}

	public void openExport(ConnectionTab preferredTab, ExportSpec parentSpec) {
		openExport(preferredTab, -1, parentSpec);
	}

	private void openExport(ConnectionTab preferredTab, int preferredIndex, ExportSpec parentSpec) {
		openWithFactory(preferredTab, preferredIndex, parentSpec, tuple -> {

			// The content is created from and loaded with this duplicate rather than parentSpec.
			ExportSpec exportSettings = (ExportSpec)parentSpec.duplicate();

			ExportComposite ec = ExportComposite.create(tuple.kind, tuple.view, exportSettings);

			ec.loadSettings(exportSettings);

			return ec;
		});
	}

	public void openReschema(ConnectionTab preferredTab, ReschemaSpec parentSpec) {
		openReschema(preferredTab, -1, parentSpec);
	}

	private void openReschema(ConnectionTab preferredTab, int preferredIndex, ReschemaSpec parentSpec) {
		// The license check runs before any lookup, so a denied feature neither focuses an
		// existing tab nor opens a new one.
		if (!LicenseChecker.checkFeature(AppWindow.getShell(), LicenseFeature.RESCHEMA)) return;

		openWithFactory(preferredTab, preferredIndex, parentSpec, tuple -> {
			ReschemaSpec reschemaSettings = (ReschemaSpec)tuple.settings.duplicate();

			ReschemaWizard wizard = ReschemaWizard.create(tuple.kind, tuple.view, reschemaSettings);

			wizard.loadSettings(reschemaSettings);

			return wizard;
		});
	}


	public void openCsvImport(ConnectionTab preferredTab, CsvImportSpec parentSpec) {
		openCsvImport(preferredTab, -1, parentSpec);
	}

	private void openCsvImport(ConnectionTab preferredTab, int preferredIndex, CsvImportSpec parentSpec) {

		openWithFactory(preferredTab, preferredIndex, parentSpec, tuple -> {

			// Unlike the other import kinds, both the settings and the target given to the wizard
			// come from a duplicate of the tab's settings.
			CsvImportSpec importSettings = (CsvImportSpec)tuple.settings.duplicate();

			CsvImportWizard iw = CsvImportWizard.create(
				tuple.kind,
				tuple.view,
				importSettings,
				importSettings.getImportTarget());

			return iw;
		});
	}


	public void openBsonArchiveImport(ConnectionTab preferredTab, BsonArchiveImportSpec parentSpec) {
		openBsonArchiveImport(preferredTab, -1, parentSpec);
	}

	private void openBsonArchiveImport(ConnectionTab preferredTab, int preferredIndex, BsonArchiveImportSpec parentSpec) {
		openWithFactory(preferredTab, preferredIndex, parentSpec, tuple -> {
			BsonArchiveImportWizard iw = BsonArchiveImportWizard.create(
				tuple.kind,
				tuple.view,
				parentSpec.getTarget(),
				parentSpec);

			return iw;
		});
	}


	public void openBsonFolderImport(ConnectionTab preferredTab, BsonFolderImportSpec parentSpec) {
		openBsonFolderImport(preferredTab, -1, parentSpec);
	}

	private void openBsonFolderImport(ConnectionTab preferredTab, int preferredIndex, BsonFolderImportSpec parentSpec) {

		openWithFactory(preferredTab, preferredIndex, parentSpec, tuple -> {

			// The folder path comes from the spec; openProvider fills it from the stored "folder"
			// key.
			BsonFolderImportWizard importWizard = BsonFolderImportWizard.create(
				tuple.kind,
				tuple.view,
				parentSpec.getTarget(),
				parentSpec,
				parentSpec.getFolder());

			return importWizard;
		});
	}


	public void openCollectionImport(ConnectionTab preferredTab, CollectionImportSpec parentSpec) {
		openCollectionImport(preferredTab, -1, parentSpec);
	}

	private void openCollectionImport(ConnectionTab preferredTab, int preferredIndex, CollectionImportSpec parentSpec) {

		openWithFactory(preferredTab, preferredIndex, parentSpec, tuple -> {

			CollectionImportWizard iw = CollectionImportWizard.create(
				tuple.kind,
				tuple.view,
				parentSpec,
				parentSpec.getTarget());

			return iw;
		});
	}

	public void openJsonImport(ConnectionTab preferredTab, JsonImportSpec parentSpec) {
		openJsonImport(preferredTab, -1, parentSpec);
	}

	private void openJsonImport(ConnectionTab preferredTab, int preferredIndex, JsonImportSpec parentSpec) {

		openWithFactory(preferredTab, preferredIndex, parentSpec, tuple -> {

			JsonImportWizard iw = JsonImportWizard.create(
				tuple.kind,
				tuple.view,
				parentSpec,
				parentSpec.getTarget());

			return iw;
		});
	}

	public void openSqlImport(ConnectionTab preferredTab, SqlImportSpec parentSpec) {
		openSqlImport(preferredTab, -1, parentSpec);
	}

	private void openSqlImport(ConnectionTab preferredTab, int preferredIndex, SqlImportSpec parentSpec) {
		if(!LicenseChecker.checkFeature(AppWindow.getShell(), LicenseFeature.SQL_IMPORT)) return;

		openWithFactory(preferredTab, preferredIndex, parentSpec, tuple -> {

			// Logged inside the factory, so focusing an already open tab records nothing.
			UsageTracker.INSTANCE.logOpenedSqlImportTab();

			SqlImportWizard converterTab = SqlImportWizard.create(
				tuple.kind,
				tuple.view,
				parentSpec.getTarget(),
				parentSpec);

			return converterTab;
		});
	}

	public void openMigrationFromSql(ConnectionTab preferredTab, MigrationFromSqlSpec parentSpec) {
		openMigrationFromSql(preferredTab, -1, parentSpec);
	}

	private void openMigrationFromSql(ConnectionTab preferredTab, int preferredIndex, MigrationFromSqlSpec parentSpec) {
		if(!LicenseChecker.checkFeature(AppWindow.getShell(), LicenseFeature.SQL_MIGRATION)) return;

		openWithFactory(preferredTab, preferredIndex, parentSpec, tuple -> {
			UsageTracker.INSTANCE.logOpenedMigrationFromSqlTab();

			// The database reference comes from the spec's SQL source, which openProvider rebuilds
			// from the stored connection id and database keys.
			MigrationFromSqlWizard w = MigrationFromSqlWizard.create(
				tuple.kind,
				tuple.view,
				parentSpec.getSqlSource().getDatabaseRef(),
				parentSpec);

			return w;
		});
	}


	public void openMigrationToSql(ConnectionTab preferredTab, MigrationToSqlSpec parentSpec) {
		openMigrationToSql(preferredTab, -1, parentSpec);
	}

	private void openMigrationToSql(ConnectionTab preferredTab, int preferredIndex, MigrationToSqlSpec parentSpec) {
		if(!LicenseChecker.checkFeature(AppWindow.getShell(), LicenseFeature.SQL_MIGRATION)) return;

		openWithFactory(preferredTab, preferredIndex, parentSpec, tuple -> {
			UsageTracker.INSTANCE.logOpenedMigrationToSqlTab();

			// Only the source reference is passed separately; the wizard gets the target through
			// the spec itself.
			MigrationToSqlWizard wizard = MigrationToSqlWizard.create(
				tuple.kind,
				tuple.view,
				parentSpec.getSqlTarget().getSourceRef(),
				parentSpec);

			return wizard;
		});
	}

	/**
	 * Has no public overload; in this class it is reached only through openSpec.
	 */
	private void openIntelliShellScript(ConnectionTab preferredTab, int preferredIndex, IntelliShellScriptSpec parentSpec) {

		openWithFactory(preferredTab, preferredIndex, parentSpec, tuple -> {

			// The script job given to create and the spec loaded afterwards both come from this
			// one copy.
			IntelliShellScriptSpec inner = parentSpec.copyScriptSpec();

			IntelliShellTab intelliShellTab = IntelliShellTab.create(
				tuple.kind,
				tuple.view,
				inner.getScriptJobCopy(),
				inner);

			intelliShellTab.loadSpec(inner);

			return intelliShellTab;
		});
	}

	public void openDcs(ConnectionTab preferredTab, DataCompareSpec parentSpec) {
		openDcs(preferredTab, -1, parentSpec);
	}

	@SuppressWarnings("unchecked")
	private void openDcs(ConnectionTab preferredTab, int preferredIndex, DataCompareSpec parentSpec) {

		openWithFactory(preferredTab, preferredIndex, parentSpec, tuple -> {

			// Ids are read from a copy of the comparison set; each connection list keeps the order
			// of its ids.
			ComparisonSet comparisonSet = parentSpec.getComparisonSet().copy();

			List<Connection3> sourceConnections = new ArrayList<>();
			for (UUID id : (List<UUID>) comparisonSet.getSourceConnectionIds()) {
				Connection3 connection = (Connection3) ConnectionManager.getInstance().getConnection(id);
				sourceConnections.add(connection);
			}
			List<Connection3> targetConnections = new ArrayList<>();
			for (UUID id : (List<UUID>) comparisonSet.getTargetConnectionIds()) {
				Connection3 connection = (Connection3) ConnectionManager.getInstance().getConnection(id);
				targetConnections.add(connection);
			}

			UsageTracker.INSTANCE.logOpenedDataCompareAndSync();

			// The tab is created from parentSpec itself, while setConnections below gets a second,
			// separate copy of the comparison set.
			DataCompareTab dcs = DataCompareTab.create(tuple.kind, tuple.view, parentSpec, appWindow.createHandler(), true);

			// set the connections
			dcs.setConnections( sourceConnections, targetConnections, parentSpec.getComparisonSet().copy());

			return dcs;
		});
	}


	/**
	 * Reloads only a registered control that implements TabContent; unregistered specs and other
	 * controls are ignored.
	 */
	public void reloadTab(Spec spec) {
		if (isOpen(spec)) {
			Control control = (Control)controlsByUuid.get(spec.getUuid());
			if (control instanceof TabContent) {
				((TabContent)control).reload();
			}
		}
	}


	public void openDataMasking(ConnectionTab preferredTab, DataMaskingSpec parentSpec) {
		openDataMasking(preferredTab, -1, parentSpec);
	}

	private void openDataMasking(ConnectionTab preferredTab, int preferredIndex, DataMaskingSpec parentSpec) {
		// As with the other licensed kinds, a denied feature stops here before any tab is focused
		// or built.
		if(!LicenseChecker.checkFeature(AppWindow.getShell(), LicenseFeature.DATA_MASKING)) return;

		openWithFactory(preferredTab, preferredIndex, parentSpec, tuple -> {

			UsageTracker.INSTANCE.logDataMaskingOpened();

			return DataMaskingTab.create(
				tuple.kind,
				tuple.view,
				parentSpec.getMaskingSource().getDatabase(),
				parentSpec);
		});
	}


	@SuppressWarnings("unchecked")
	public void openIntelliShellScriptTab(ConnectionTab tabToUse, IntelliShellScriptSpec sriptSpec, boolean activate) {
		// Unlike openWithFactory, this needs a non-null tab, always appends at the end, skips
		// license checks and has no fallback tab.
		if (focusIfOpen(sriptSpec)) return;

		ScriptJob scriptJob = sriptSpec.getScriptJob().copy();
		String name = sriptSpec.getName();

		ClientHandle kind = tabToUse.getClientHandle();
		AppTabItem item = tabToUse.appendItem(kind, false);
		item.setShowClose(true);
		item.setText(name);

		// The content is created with the original spec, while loadSpec below receives a copy of
		// it and the script job is a copy too.
		IntelliShellTab tabContent = IntelliShellTab.create(kind, item, scriptJob, sriptSpec);

		// Logged only when a new tab is built, since an open one returned above.
		UsageTracker.INSTANCE.logIntelliShellScriptTabOpened();

		tabContent.loadSpec(sriptSpec.copyScriptSpec());

		item.setControl(tabContent);
		tabToUse.showItem(item);
		// With activate set, the new tab switches to its page at index 1.
		if (activate && null != tabContent) tabContent.setActivePage(1);

		// Registered like openWithFactory's content, so focusIfOpen and reloadTab find it by the
		// spec's UUID.
		removeOnDispose(tabContent);
		controlsByUuid.put(sriptSpec.getUuid(), tabContent);
	}
}

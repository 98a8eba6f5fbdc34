/*
 * Hosts a query tab bound to one database and collection on a server connection, built either
 * fresh through create or restored from a saved descriptor. Both constructors call loadData and
 * then buildLayout; the restoring one reapplies saved filter, sort, fields, limits and options,
 * then waits for bindConnection before reconnecting and replaying view, column and sort state
 * between beginLoad and finishLoad. A tab built through create registers with the connection tree
 * so rename and remove events reach onDocumentRenamed and onDocumentRemoved, and it unregisters on
 * dispose. prepareClose prompts for unsaved JSON editors and query text and writes the user's
 * answer into the shared CloseRequest, while buildQuery writes the tab's state into a descriptor
 * that the restoring constructor can read back.
 */
package app.eldanex.gui;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.eldanex.gui.tour.CollectionTutorial;
import t3.utils.BinaryTypeNames;
import t3.utils.ClosableTab;
import t3.utils.CloseRequest;
import t3.utils.HelpTopics;
import t3.utils.HelpUtils;
import t3.utils.accel.ActionIds;
import app.utils.connman.Connection2;
import app.utils.connman.ServerConnection;
import t3.utils.gui.DocumentChangeListener;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.SaveChoice;
import t3.utils.gui.dialogs.UnsavedChangesDialog;
import t3.utils.tree.ChangeEvent;
import t3.utils.tree.DatabaseNode;
import t3.utils.query.QueryTab;
import t3.utils.properties.AppSettings;
import t3.utils.settings.store.QueryPreferencesStore;
import t3.utils.ad.enums.ExperimentGroup;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.text.JsonEditor;
import t3.utils.text.Localizer;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;

/**
 * A tab that performs a query on a connection
 */
public final class CollectionTab extends PanelOwner implements ClosableTab, DocumentChangeListener {

	private static final String TAB_NAME = "CollectionTab";
	private Localizer localizer;

	/**
	 * Reachable only through create, which calls finishCreate on the new tab after this
	 * constructor has returned.
	 */
	private CollectionTab(Composite parent, AppWindow appWindow, ServerConnection connection,
			AppTabItem appTabItem, String databaseName, String collectionName) {
		super(parent, appWindow, connection, appTabItem, databaseName, collectionName);

		// Register with the connection tree so we get rename/remove events.
		// This makes the tab's loaded collection name update when the
		// collection is renamed.
		AppWindow.getInstance().getTreeWrapper().register(this);
		// Pairs with the register call above so that a disposed tab no longer receives tree
		// events.
		this.addDisposeListener(e -> AppWindow.getInstance().getTreeWrapper().unregister(this));

		loadData();
		buildLayout();

		localizer = new Localizer();

		if (QueryPreferencesStore.getInstance().isAutoRunQuery()) {

            // The auto-run is queued with asyncExec, so it runs later on the UI thread after this
            // constructor returns; the disposed check covers a tab that was closed before the
            // queued task ran.
            Display.getCurrent().asyncExec(() -> {
                if (CollectionTab.this.isDisposed()) {
                    return;
                }
                pendingRefresh = false;
                CollectionTab.this.doRefresh();
            });
        }

		// Onboarding tour for new users
		showFeatureTour();
	}

	/**
	 * Rebuilds a tab from a saved descriptor, taking the parent, window and tab item from the
	 * StateStore keys parent, appWindow and tabItem. The superclass gets a null connection, and
	 * the bindConnection callback below supplies the real one.
	 */
	CollectionTab(CollectionTabDescriptor tabDescriptor,
			StateStore tabParent) {
		super(
				(Composite) tabParent.get("parent"),
				(AppWindow) tabParent.get("appWindow"),
				null,
				(AppTabItem) tabParent.get("tabItem"),
				(String) tabDescriptor.get("query.database"),
				(String) tabDescriptor.get("query.collection"));
		loadData();
		buildLayout();

		// These values are applied at once, with no connection yet; filter and sort are applied
		// again in the deferred step because that step runs resetState first.
		restoreFilter(tabDescriptor);
		restoreSort(tabDescriptor);
		restoreFields(tabDescriptor);
		restoreLimits(tabDescriptor);
		restoreOptions(tabDescriptor);

		// The bound connection is set on connectionModel before any view state is restored. The
		// same database and collection from the descriptor are then reopened between beginLoad and
		// finishLoad.
		bindConnection(tabDescriptor, connection ->
		{
			getParent().redraw();

			runDeferred(() -> {
				connectionModel.setConnection(connection);
				restoreView(tabDescriptor);
				refreshState();
				resetState();
				restoreFilter(tabDescriptor);
				restoreColumns(tabDescriptor);
				restoreSort(tabDescriptor);
				beginLoad();
				super.reopen(connection, (String) tabDescriptor.get("query.database"), (String) tabDescriptor.get("query.collection"), true);
				finishLoad();
			});

		}
		);
		this.localizer = new Localizer();

		// getOrDefault supplies false when the key is absent, so the AI helper is expanded only
		// when true was saved.
		boolean aiExpanded = (Boolean) tabDescriptor.getOrDefault("aiHelperExpanded", false);

		if (aiExpanded) {
			expandAiHelper();
		}
		restoreTabState(tabDescriptor);
	}

	/**
	 * Factory for new tabs; finishCreate runs only after the constructor, including its auto-run
	 * scheduling and feature tour, has finished.
	 */
	public static CollectionTab create(Composite parent, AppWindow appWindow, ServerConnection connection,
			AppTabItem appTabItem, String databaseName, String collectionName) {
		CollectionTab tab = new CollectionTab(parent, appWindow, connection, appTabItem, databaseName, collectionName);
		tab.finishCreate();
		return tab;
	}

	@Override
	protected void loadData() {
		AppTabItem ti = getAppTabItem();
		// A detached tab item gets no help registration.
		if (WidgetUtils.isDetached(ti))
			return;

        // Register help context for this collection tab
        final String connShort = ServerConnection.tabKey(getConnection(), keyAlias);
        // Help keys are built from the connection with keyAlias, and from keyAlias together with
        // collectionKey.
        final String ns = ServerConnection.tabKeyFor(getConnection(), keyAlias, collectionKey);
        HelpUtils.registerTab(ti, HelpTopics.COLLECTION, connShort, ns);
	}

    @Override
    protected String translateTitle(String title) {
        String translated = localizer.translate(title);
        // A null result means there is no translation, so the original title is shown.
        return translated != null ? translated : title;
    }

	@Override
	protected void refreshState() {
		// The lock is the documents editor's Read-only item, which the tab follows.
		applyReadOnly(isReadOnly(), true);

		// Auto-refresh if enabled
		if (AppSettings.instance().isAutoRefreshEnabled()) {
			refresh();
		}

	}

	 @Override
	   public boolean confirmSaveChanges() {
	      // Runs the same prompts used when closing; the non-empty message becomes the dialog
	      // title and drops the no-prompt shortcut hint. Returns true when the user cancelled.
	      String message = "Save Changes ?";
	      CloseRequest ds = new CloseRequest();
	      ds.message = message;
	      prepareClose(ds);
	      return ds.cancelled;
	   }

	@Override
	public void updateOnSelect(int index, int selection, boolean state) {
		// The current row is selected again before the superclass handles the selection change.
		selectRow(currentRow());
		super.updateOnSelect(index, selection, state);

	}

	@Override
	protected void saveState(BaseTabDescriptor item) {
		// Stored under readOnlyLock so that restoreState can read the lock back.
		item.put("readOnlyLock", isReadOnly());
		super.saveState(item);
	}

	@Override
	protected void restoreState(BaseTabDescriptor item) {
		super.restoreState(item);

		// Applied only when the descriptor holds at least two entries; a missing "readOnlyLock"
		// value would fail on unboxing.
		if (item.size() >= 2) {
			applyReadOnly((Boolean) item.get("readOnlyLock"), false);
		}
	}

	@Override
	public void prepareClose(CloseRequest ds) {

		// Discard-all was already chosen - skip all prompts
		if (ds.discardAll) {
			return;
		}

		// The pair holds an editor, or null when there is nothing to prompt for, plus a count that
		// picks the wording. A count of 1 gives "editor has" and "Discard Unsaved Changes"; a
		// count of 3 gives "editors have" and "Discard All Unsaved Changes".
		Pair<JsonEditor, Integer> p = findUnsavedEditors();
		JsonEditor editor = p.getFirst();
		int count = p.getSecond();


		if (editor != null) {
			editor.flush();
			String word1 = "editor has";
			String word2 = "Discard Unsaved Changes";

			if(count != 1) {
				word1 = "editors have";
				word2 = "Discard All Unsaved Changes";
			}

			int answer = MessageDialogs.ask(editor.getShell(), "JSON", count + " JSON "+word1 +" unsaved changes.",
					3, new String[] { word2, "Cancel Closing" }, 0);

			// Answer 0 is the first button, the discard option; any other answer cancels closing.
			ds.cancelled = answer != 0;
		}


		// This prompt runs even when the JSON prompt above has already set cancelled.
		if (hasQueryTab()) {
			SaveChoice choice = SaveChoice.CANCEL;

			// The cast assumes the active tab is a QueryTab whenever hasQueryTab is true.
			QueryTab state = (QueryTab) getTabHost().getActiveTab();
			String queryText = state.getQueryText();
			String queryTitle = null;
			// Blank query text gives the generic label "Current query"; otherwise the text is
			// quoted, so db.find() becomes Query 'db.find()'.
			if (StringUtils.isBlank(queryText))
				queryTitle = "Current query";
			else
				queryTitle = "Query '" + queryText + "'";


        	// The hint's key combination comes from the close-without-prompt action, so the text
        	// shows that action's current binding.
        	String altKey = ActionIds.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT.formatFirstKeyCombination();

			String title;
			String msg;
			if (StringUtils.isNotEmpty(ds.message)) {
				title = ds.message;
				msg = "%s contains unsaved changes.\n\nWould you like to save the changes now?\n".formatted(queryTitle);

			} else {

				msg = "%s contains unsaved changes.\n\nWould you like to save the changes now?\n\n(Use %s to close a tab without being prompted to save.)".formatted(queryTitle, altKey);

				title = "Close tab";
				if (ds.multiple) {
					// A batch close puts the count in the title: a count of 3 gives "Close 3
					// tabs".
					title = "Close "+ds.count +" tabs";
				}
			}

			choice = UnsavedChangesDialog.confirm(getShell(), title, msg, ds.multiple);

			boolean saving =false;
			// CANCEL sets cancelled; DISCARD_ALL sets discardAll, so later calls with this request
			// return early; DISCARD changes nothing; SAVE saves after the switch.
			switch(choice) {
			case CANCEL -> {
				ds.cancelled = true;
			}
			case DISCARD -> {}
			case DISCARD_ALL -> { ds.discardAll=true; }
			case SAVE -> { saving=true; }
			}

			if(saving) {
				// Saves the active query tab to the target that resolveSaveTarget picks for it.
				saveTab((QueryTab)getTabHost().getActiveTab(), resolveSaveTarget((QueryTab) getTabHost().getActiveTab()));
			}
		}
	}

	@Override
	public boolean canClose(boolean force) {

        // A forced close always goes ahead; otherwise the tab closes only when it has no unsaved
        // changes.
        if(force) return true;

        return !hasUnsavedChanges();
}

	@Override
	public void onDocumentRenamed(ServerConnection connection, DatabaseNode db, ChangeEvent collection, String newName) {
		AppTabItem ti = this.getAppTabItem();
		if (WidgetUtils.isDetached(ti)) {
			return;
		}


		if (connection == null || db == null || collection == null) {
			return;
		}

		// match current connection and database
		if (!this.getConnection().getId().equals(connection.getId())) {
			return;
		}

		if (!getDatabaseName().equals(db.getName())) {
			return;
		}



		// match the renamed collection by name
		if (!this.getCollectionName().equals(collection.getName())) {
			return;
		}
        // update collection name
		this.setCollectionName(newName);

		// Update help registration for the tab with the new namespace
		final String connShort = BinaryTypeNames.qualify(db.getName(), db.getKind());
		final String ns = BinaryTypeNames.qualify(newName, collection.getType());
		HelpUtils.registerTab(ti, HelpTopics.COLLECTION, connShort, ns);

		// After the collection name changes, the displayed names are updated and the view is
		// reloaded.
		this.setNames(db.getName(), newName);
        // reload UI data as needed
        this.reloadView();

	}

	@Override
	public void onDocumentRemoved(ServerConnection connection, String databaseName, String collectionNameOrNull) {
		// Clear the tab when its database (collectionNameOrNull == null) or its
		// collection is removed
		if (connection == null) {
			return;
		}

		// Compare by server key
		if (getServerKey() == null || !getServerKey().equals(connection.getServerKey())) {
			return;
		}

		if (getDatabaseName() == null || !getDatabaseName().equals(databaseName)) {
			return;
		}

		// If collectionNameOrNull is non-null, only react when the removed
		// collection matches this tab's collection name.
		if (collectionNameOrNull != null) {
			if (this.getCollectionName() == null || !this.getCollectionName().equals(collectionNameOrNull)) {
				return;
			}
		}
		// Clear the data from the tab but keep the tab open and update the
		// tab names.
		clearView();
		setNames(this.keyAlias, this.collectionKey);
	}

    /**
     * Shows the tour once per preferences store. Group A skips it, and the
     * feature_tour_collection_tab flag is set to 1 before the tour starts, so later tabs skip it
     * even if this tour is left unfinished.
     */
    private void showFeatureTour() {
        // Check A/B test group - skip for Group A
		if (AppSettings.instance().getGroup(ExperimentGroup.FeatureTour).equals("A"))
            return;

        // Check if already shown
        if (AppSettings.instance().getPreferences().getInt("feature_tour_collection_tab") == 1)
            return;

        AppSettings.instance().getPreferences().setInt("feature_tour_collection_tab", 1);

		// createInstance must run before the getInstance calls below. Each showStep call takes a
		// step number, the action that displays the step, and the control it points at, which is
		// null for the welcome and finish steps.
		CollectionTutorial.createInstance(getShell());

        // Step 0: Welcome
        CollectionTutorial.getInstance().showStep(0, () -> CollectionTutorial.getInstance().showWelcome(), null);
        getShell().addControlListener(new PanelLayoutListener(this));

        // Start welcome step
		CollectionTutorial.getInstance().showWelcome();

        // Steps 1-5
        CollectionTutorial.getInstance().showStep(1, () -> CollectionTutorial.getInstance().showFilterStep(filterPanel), filterPanel);
        CollectionTutorial.getInstance().showStep(2, () -> CollectionTutorial.getInstance().showBuilderStep(builderPanel), builderPanel);
        CollectionTutorial.getInstance().showStep(3, () -> CollectionTutorial.getInstance().showRunStep(toolBar), toolBar);
        CollectionTutorial.getInstance().showStep(4, () -> CollectionTutorial.getInstance().showResultsStep(resultsPanel), resultsPanel);
        CollectionTutorial.getInstance().showStep(5, () -> CollectionTutorial.getInstance().showFinish(), null);
    }

	/**
	 * Each call builds a new descriptor holding query.database and query.collection, which the
	 * restoring constructor reads back; extraState, when present, is added after all other
	 * entries.
	 */
	public CollectionTabDescriptor buildQuery() {
		CollectionTabDescriptor query = new CollectionTabDescriptor();
		writeFilter(query);
		writeSort(query);
		writeProjection(query);
		writeLimits(query);
		writeSkip(query);
		writeOptions(query);
		writeView(query);
		writeSelection(query);
		writeFields(query);

		query.put("query.database", getDatabaseName());
		query.put("query.collection", getCollectionName());
		writeLayout(query);

		if (extraState != null) {
			query.putAll(extraState);
		}

		return query;
	}

	@Override
	public BaseTabDescriptor getState() {
		// Saved tab state is a newly built query descriptor on every call.
		return buildQuery();
	}
}

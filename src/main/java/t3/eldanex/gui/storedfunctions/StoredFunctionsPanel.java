/*
 * Shows the stored functions of one database (the "system.js" collection) as a name list on the
 * left and FunctionTab editors in a tab folder on the right. Each server call through the store
 * first claims the single command slot with tryBeginCommand, which sets the status label. The
 * store's success callback then releases it with endCommand, and its error callback releases it
 * through showError. A list reload is applied only when its fetch time is not older than the last
 * applied one, and open tabs whose names vanish are marked deleted. Session state comes from
 * captureState; the package constructor rebuilds tabs from it and receives the connection later
 * through restoreWith.
 */
package t3.eldanex.gui.storedfunctions;

import com.google.common.base.Strings;
import com.mongodb.MongoException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionPanel;
import app.eldanex.gui.NodeKind;
import app.eldanex.gui.RestoreFailedPanel;
import t3.utils.ReadOnlyCheck;
import t3.utils.Refreshable;
import t3.utils.TabFolderCloseListener;
import t3.utils.UnsavedChangesCheck;
import t3.utils.UnsavedChangesHandler;
import app.utils.connman.Connection2;
import app.utils.functions.FunctionStore;
import t3.utils.gui.TabFolderProvider;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabContentLookup;
import t3.utils.session.SessionState;
import t3.utils.swt.AggregationToolBar;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.ui.NameValidator;
import t3.utils.swt.SashLayout;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.BaseTab;
import t3.utils.swt.tabs.TabContentComposite;

public final class StoredFunctionsPanel extends BaseTab implements Refreshable, TabFolderProvider, UnsavedChangesHandler {

	public static final String ADD_EDIT_TITLE = "Add / Edit Stored Functions";
	public static final String STORED_FUNCTIONS_TITLE = "Stored Functions";

	private static final String STATE_ID = "StoredJSManager";

	/**
	 * Runs initialize after construction, so updateState first runs on a fully built panel;
	 * calling the public constructor alone skips that step.
	 */
	public static StoredFunctionsPanel create(Composite parent, AppWindow appWindow, Connection2 conn, String database){
		StoredFunctionsPanel pnl = new StoredFunctionsPanel(parent, appWindow, conn, database);
		pnl.initialize();
		return pnl;
	}

	protected final AppWindow appWindow;
	protected final FunctionStore store;
	protected final String database;
	protected SashLayout splitter;

	/**
	 * Fetch time of the list now shown. It starts at construction time, so a result stamped
	 * earlier than that is ignored by updateFunctionList.
	 */
	protected Date lastRefreshed = new Date();
	/**
	 * Names from the last accepted reload; saveFunction checks it to decide whether to ask before
	 * overwriting.
	 */
	protected List functionNames = new ArrayList();
	protected org.eclipse.swt.widgets.List functionList;
	protected AggregationToolBar tabFolder;
	protected Label statusLabel;

	private CollectionPanel collectionView;

	private final DisposeListener disposeListener;

	/**
	 * One flag for the whole panel, so at most one store operation is tracked at a time;
	 * commandDescription names it in the status label and the busy dialog.
	 */
	protected boolean commandInProgress = false;
	protected String commandDescription = null;

	protected final FocusListener focusListener = new FocusGainListener(this);
	protected final SelectionListener removeListener = new RemoveSelectedListener(this);

	/**
	 * Order matters: statusLabel is created inside buildLayout, and endCommand writes to it, so
	 * endCommand has to run after buildLayout.
	 */
	public StoredFunctionsPanel(Composite parent, AppWindow appWindow, Connection2 conn, String db) {
      super(parent, SWT.NONE, conn);
		this.appWindow = appWindow;
		this.store = appWindow.getConnectionApp().getFunctionStore();
		this.database = db;
		// Attached to each function tab item; closing a tab records the new tab set through
		// updateState, but only once the application window reports it is ready.
		this.disposeListener = (DisposeEvent e ) -> {
			if (appWindow.isReady()) {
				updateState();
			}
		};

		setLayout(LayoutBuilder.create().build());
		setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
		addFocusListener(focusListener);

		initCollectionView();
		createToolBar(this);
		buildLayout();
		endCommand();
	}

	/**
	 * Restoring path: the connection is passed as null, so buildLayout skips the first reload.
	 * When restoreWith supplies a connection, the collection view takes it and the list refreshes
	 * once the panel is visible.
	 */
	StoredFunctionsPanel(StoredJSManagerFactory state, StateStore p2) {
		this((Composite) p2.get("parent"),(AppWindow) p2.get("appWindow"), null, (String) state.get("database"));
		restoreTabs(state);
		restoreWith(state, changedConn -> {
			collectionView.updateConnection(changedConn);
			getParent().redraw();
			runWhenVisible(this::refresh);
		});
	}

	/** Runs once the panel is built: the session then keeps it. */
	private void initialize() {
		updateState();
	}

	/**
	 * A null description becomes "", which clears the label; anything else is padded, e.g.
	 * "Fetching function list" shows as " Fetching function list...  ". Widgets are touched only
	 * while the panel is undisposed, so late callbacks just update the fields.
	 */
	protected void setCommandStatus(boolean inProgress, String desc){
		commandInProgress = inProgress;
		commandDescription = Strings.nullToEmpty(desc);
		Logger.debug("commandInProgress = " + commandInProgress + " (" + commandDescription + ")");
		if (!isDisposed()){
			if (StringUtils.isBlank(commandDescription)){
				statusLabel.setText("");
			}else{
				statusLabel.setText(" " + commandDescription + "...  ");
			}
			// The label's text width changes, so its parent is laid out again to resize it.
			statusLabel.getParent().layout();
		}
	}

	protected void beginCommand(String desc){
		setCommandStatus(true, desc);
	}

	protected void endCommand(){
		setCommandStatus(false, "");
	}

	/**
	 * Returns true when the caller must stop: another command is running and a dialog has said so.
	 * Returns false after claiming the slot, and the caller must later release it with endCommand
	 * or showError.
	 */
	protected boolean tryBeginCommand(String desc){
		if (commandInProgress){
			MessageDialogs.showInfo(getShell(), "In progress", "Another operation (" + commandDescription + ") is still in progress");
			return true;
		}
		beginCommand(desc);
		return false;
   }

	public void promptRename(String currentName){
		String newName = FunctionDialogs.promptRename(getShell(), currentName);
		// A null from the dialog means the user cancelled.
		if (newName == null){ return; }

		rename(currentName, newName);
	}

	public void rename(String fromName, String toName){
		if (tryBeginCommand("Renaming " + fromName + " to " + toName)){
			return;
		}

		// The overwrite supplier goes to the store, which can ask the user if the target name
		// already exists. If the store reports no update, the list is reloaded instead of changing
		// the tree node.
		BooleanSupplier overwrite = FunctionDialogs.confirmOverwrite(getShell(), "Rename function");
		store.updateFunction(getConnection(), database, fromName, toName, overwrite,
			(updated) -> {
				endCommand();
				if (updated){
					appWindow.upsertNode(getConnection(), database, fromName, toName);
				}else{
					reloadFunctionList();
				}
			},
			this::showError);
	}

	@Override
	public void refresh() {
		reloadFunctionList();
	}

	public void reloadFunctionList(){
		if (tryBeginCommand("Fetching function list")){
			return;
		}
		// The raw BiConsumer receives the fetched names and the time they were fetched; both go to
		// updateFunctionList, which decides whether they are still the newest.
		store.listFunctions(getConnection(), database,
			(BiConsumer) (list, fetchTime) -> {
				endCommand();
				updateFunctionList((List) list, (Date) fetchTime);
			},
			this::showError);
	}

	/**
	 * Skips tab items whose control is not a FunctionTab (for example a RestoreFailedPanel
	 * placeholder) and disposed controls.
	 */
	private List<FunctionTab> getOpenFunctionTabs(){
		List<FunctionTab> list = new ArrayList<>();
		for (CTabItem tab : tabFolder.getItems()) {
			Control control = tab.getControl();
			if (control instanceof FunctionTab) {
				if (!control.isDisposed()) {
					list.add((FunctionTab)control);
				}
			}
		}
		return list;
	}

	/**
	 * Matches open tabs by their stored functionName; a hit just selects that tab. A miss, or a
	 * null name, goes to the server through loadFunction.
	 */
	public void selectFunction(String funName){
		if (funName != null){
			for (FunctionTab tab : getOpenFunctionTabs()) {
				if (funName.equals(tab.functionName)) {
					tabFolder.setSelection(tab.tabItem);
					return;
				}
			}
		}
		loadFunction(funName);
	}

	public void loadFunction(String functionName){
		if (tryBeginCommand("Loading " + functionName)){
			return;
		}
		store.getFunction(getConnection(), database, functionName,
			(code) -> {
				endCommand();
				openFunctionTab(functionName, code);
			},
			this::showError);
	}



	/**
	 * Opens each selected function in its own tab, fetching only those that have no open tab yet.
	 */
	public void editFunctions(List functionNames) {

		if (tryBeginCommand("Loading " + functionNames.size() + " functions")){
			return;
		}

		List missingFunctions = new ArrayList(functionNames);

		// Every open tab is selected in turn and its name removed from the fetch list; e.g.
		// selecting a and b with a already open fetches only b.
		for (FunctionTab tab : getOpenFunctionTabs()) {
			tabFolder.setSelection(tab.tabItem);
			missingFunctions.remove(tab.functionName);
		}

		// Everything was already open, so the claimed command is released without a store call.
		if (missingFunctions.isEmpty()){
			endCommand();
			return;
		}

		store.getFunctions(getConnection(), database, missingFunctions,
			(Map<String, String> functionsFound) -> {
				endCommand();
				FunctionTab selectedTab = null;
				// A tab is created for each returned name, and the last one is selected
				// afterwards. Names the store did not return stay in missingFunctions and trigger
				// the warning below.
				for (Object k : functionsFound.keySet()){
					String func = (String)k;
					selectedTab = FunctionTab.create(this, tabFolder, func, (String)functionsFound.get(func));
					selectedTab.tabItem.addDisposeListener(disposeListener);
					missingFunctions.remove(func);
					updateState();
				}
				if (selectedTab != null){
					tabFolder.setSelection(selectedTab.tabItem);
				}

				if (!missingFunctions.isEmpty()){
					FunctionDialogs.showMessage(getShell(), "Could not load some of the functions");
				}

			},
			this::showError);
	}

	/**
	 * The confirmation comes before the command slot is claimed, so a cancelled dialog leaves no
	 * command to release.
	 */
	public void removeFunction(String funName){
		if (FunctionDialogs.confirmRemove(getShell(), funName)) {
			if (tryBeginCommand("Removing " + funName)){
				return;
			}
			store.deleteFunction(getConnection(), database, funName,
				(deleted) -> {
						endCommand();
						appWindow.removeColumns(getConnection(), database, Collections.singletonList(funName));
				},
				this::showError);
		}
	}

	/**
	 * A function was created elsewhere (the tree or another panel); the list reads it from the
	 * server again.
	 */
	public void addFunction(String funName){
		reloadFunctionList();
	}

	public void onFunctionRemoved(String funName){
		reloadFunctionList();
	}

	/**
	 * The reload is asynchronous, while the tab still holding the old name is marked deleted right
	 * away.
	 */
	public void renameFunction(String fromName, String toName){
		reloadFunctionList();
		markStale(Collections.singletonList(fromName));
	}

	public void onFunctionsDeleted(List functionNames){
		reloadFunctionList();
		markStale(functionNames);
	}

	/**
	 * Compares against each tab's stored functionName, i.e. the name last loaded or saved, not the
	 * text in its name field.
	 */
	public void markStale(List functionNames){
		getOpenFunctionTabs().stream()
			.filter(t -> functionNames.contains(t.functionName))
			.forEach(FunctionTab::markDeleted)
			;
	}

	public void removeFunctions(List functionNames) {
		String names = FunctionDialogs.formatList(functionNames);
		if (FunctionDialogs.confirmRemove(getShell(), names)) {
			if (tryBeginCommand("Removing multiple functions")){
				return;
			}
			// The store deletes one function at a time; the window hears of all of them once the
			// last is gone.
			int[] left = {functionNames.size()};
			for (Object name : functionNames) {
				store.deleteFunction(getConnection(), database, (String) name,
					(deleted) -> {
							if (--left[0] == 0) {
								endCommand();
								appWindow.removeColumns(getConnection(), database, functionNames);
							}
					},
					this::showError);
			}
		}
	}

	/**
	 * Left pane holds the name list; right pane holds the editor tabs above a status line.
	 */
	protected void buildLayout(){

		splitter = new SashLayout(this, SWT.HORIZONTAL);
		splitter.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());

		// Left
		createFunctionList(splitter);

		// Right for Function editor + status
		Composite rightComposite = new Composite(splitter, SWT.NONE);
		rightComposite.setLayout(LayoutBuilder.create().build());
		rightComposite.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());

		createTabFolder(rightComposite);
		Composite statusComposite = WidgetUtils.createPanel(rightComposite, 1, true, true, true, true);
		statusLabel = new Label(statusComposite, SWT.NONE);
		statusLabel.setLayoutData(GridDataBuilder.create().setAlignment(SWT.LEFT, SWT.CENTER).setGrabExcessSpace(true, false).build());
		statusLabel.setText(" ");

		// Weights are relative: the list gets 25/110 of the width and the editors get 85/110.
		splitter.setWeights(new int[]{25, 85});

		// A restored panel has no connection yet; its first reload comes from the restoreWith
		// callback.
		if (getConnection() != null){
			reloadFunctionList();
		}
	}

	protected void createTabFolder(Composite right) {

		tabFolder = new AggregationToolBar(right, true);
		tabFolder.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());

		tabFolder.addFocusListener(focusListener);
		tabFolder.addSelectionListener(new RefreshListener(this));
		tabFolder.addCTabFolder2Listener(new TabFolderCloseListener());
	}

	@Override
	public void apply(UnsavedChangesCheck action) {
		// Called when the application checks for unsaved work; a skip request leaves all tabs
		// untouched.
		if (action.skip){ return; }

		List<FunctionTab> tabsUnsaved = getOpenFunctionTabs().stream()
			.filter(t -> t.getNeedsSave())
			.collect(Collectors.toList());

		// Laid out again before any tab prompts, so the tabs are sized when their dialogs appear.
		boolean needsLayout = tabsUnsaved.size() > 0;
		if (needsLayout){ WidgetUtils.relayout(this); }

		// Two or more unsaved tabs set action.multiple before any of them prompts.
		if (tabsUnsaved.size() > 1){
			action.multiple = true;
		}

		for (FunctionTab tab : tabsUnsaved) {
			// Checked before each tab, so a cancel from one tab's prompt stops the rest from
			// prompting.
			if (action.cancelled){
				return;
			}

			if (!tab.isDisposed()){
				tab.apply(action);
			}
		}
	}

	protected void createFunctionList(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(LayoutBuilder.create().build());
		composite.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());

		functionList = new org.eclipse.swt.widgets.List(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		functionList.addMouseListener(new OpenFunctionListener(this));
		functionList.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
		functionList.addFocusListener(focusListener);

		// Starts disabled with a placeholder entry until updateFunctionList puts real names in and
		// enables it.
		functionList.setEnabled(false);
		functionList.add("Loading...");

		Menu menu = new Menu(functionList);
		MenuItem itemEdit = new MenuItem(menu, 0);
		itemEdit.setText("Edit selected function(s)");
		itemEdit.setImage(IconRegistry2.getIcon(IconKey.Edit));
		itemEdit.addSelectionListener(new EditFunctionListener(this));

		MenuItem itemRemove = new MenuItem(menu, 0);
		itemRemove.setText("Remove selected function(s)");
		itemRemove.setImage(IconRegistry2.getIcon(IconKey.Remove));
		itemRemove.addSelectionListener(removeListener);

		MenuItem itemRename = new MenuItem(menu, 0);
		itemRename.setText("Rename selected function");
		itemRename.setImage(IconRegistry2.getIcon(IconKey.Blank));
		itemRename.addSelectionListener(new RenameListener(this));

		functionList.setMenu(menu);
	}


	protected void updateFunctionList(List functionList, Date dateFetched){
		// Applies a result only if it was fetched no earlier than the one shown; e.g. if fetch A
		// at t1 answers after fetch B at t2 > t1, A is dropped. Results are also dropped once the
		// list widget is disposed.
		synchronized (lastRefreshed){
			if ((dateFetched.compareTo(lastRefreshed) >= 0) //Only update if there isn't a more recent version
			&&  (!this.functionList.isDisposed())
			){
				this.functionNames = functionList;
				this.functionList.removeAll();
				functionList.forEach( f -> this.functionList.add((String)f));
				// Here tabs are compared by getFunctionName, the name in the editor. A tab whose
				// name is missing from the new list is marked deleted.
				getOpenFunctionTabs().stream()
					.filter(t -> !functionList.contains(t.getFunctionName()))
					.forEach(FunctionTab::markDeleted)
					;

				lastRefreshed = dateFetched;
				// An empty result shows a hint entry and leaves the list disabled, so the hint
				// cannot be selected or opened.
				if (functionList.isEmpty()){
					this.functionList.add("Click (+) to add a function.");
				}else{
					this.functionList.setToolTipText(String.format("Functions stored in this database.%nDouble-click on a function name to open it."));
				}
				this.functionList.setEnabled(!functionList.isEmpty());
			}
		}
	}

	protected void initCollectionView(){
		// The collection view is pointed at this database's system.js collection.
		collectionView = CollectionPanel.create(this, getConnection(), getDatabase(), getStoreName(), NodeKind.COLLECTION, Optional.empty());
		if (getConnection() != null){ collectionView.setConnection(getConnection()); }
		collectionView.setDatabase(database);
		collectionView.setCollection("system.js");
	}

	protected void createToolBar(Composite parent){

		ToolBar toolBar = (ToolBar) WidgetFactory2.instance.createToolBar(parent);
		toolBar.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
		toolBar.addFocusListener(focusListener);

		ToolItem itemAdd = new ToolItem(toolBar, SWT.PUSH);
		itemAdd.setImage(IconRegistry2.getIcon(IconKey.Add));
		itemAdd.setToolTipText("Add a new function to the collection");
		itemAdd.addSelectionListener(new NewFunctionListener(this));

		ToolItem itemRemove = new ToolItem(toolBar, SWT.PUSH);
		itemRemove.setImage(IconRegistry2.getIcon(IconKey.Remove));
		itemRemove.setToolTipText("Remove selected functions from the database");
		itemRemove.addSelectionListener(removeListener);

		new ToolItem(toolBar, SWT.SEPARATOR);

		ToolItem itemRefresh = new ToolItem(toolBar, SWT.PUSH);
		itemRefresh.setImage(IconRegistry2.getIcon(IconKey.Refresh));
		itemRefresh.setToolTipText("Refresh the list of functions from the database");
		itemRefresh.addSelectionListener(new AddFunctionListener(this));
	}


	/**
	 * Null name and code produce an empty tab for a new function. The dispose listener lets
	 * closing the tab update the session state.
	 */
	final void openFunctionTab(String functionName, String code) {

		FunctionTab tab = FunctionTab.create(this, tabFolder, functionName, code);
		tab.tabItem.addDisposeListener(disposeListener);

		tabFolder.setSelection(tab.tabItem);

		updateState();
	}

	public void openNewFunction(){
		openFunctionTab(null, null);
	}

	/**
	 * Reads the tab's function from the server again and resets the editor to it, clearing its
	 * unsaved flag. If the read fails, the tab is marked deleted. Tabs with no stored name are
	 * left alone.
	 */
	public void loadFunctionBody(FunctionTab tab){
		if (tab.functionName != null){
			if (tryBeginCommand("Loading function " + tab.functionName)){
				return;
			}

			store.getFunction(getConnection(), database, tab.functionName,
				(code) -> {
					endCommand();
					reloadFunctionList();
					tab.applyCode(code);
					tab.setFunctionName(tab.functionName);
					tab.setNeedsSave(false);
					tab.refreshTitle();
					tab.updateState();
				},
				(t) -> {
					showError(t);
					tab.markDeleted();
				});
		}
	}


	public void deleteFunction(FunctionTab tab) {
		if (tab.functionName != null){
			if (FunctionDialogs.confirmRemove(getShell(), tab.functionName)) {
				if (tryBeginCommand("Removing " + tab.functionName)){
					return;
				}
				// On success the tab is closed, the window drops the function, and a confirmation
				// dialog is shown; its id string is built from the panel class.
				store.deleteFunction(getConnection(), database, tab.functionName,
					(deleted) -> {
							endCommand();
							tab.setNeedsSave(true);
							tab.tabItem.dispose();
							appWindow.removeColumns(getConnection(), database, Collections.singletonList(tab.functionName));

							MessageDialogs.showCustom(
								getShell(),
								"Success",
								String.format("The following function has been successfully removed from the database:%n%n%s",
								tab.functionName), MessageDialog.INFORMATION,
								this.getClass() + "success_delete",
								new String[] { IDialogConstants.OK_LABEL},
								0, -1
							);
					},
					this::showError);
			}
		}
	}

	/**
	 * Saves asynchronously through the command slot; trySaveFunction below does the same work
	 * synchronously.
	 */
	public void saveFunction(FunctionTab tab){
		String func = tab.getFunctionName();
		// A new tab has a null functionName, so it always counts as a rename.
		boolean rename = !func.equals(tab.functionName);

		String nameError = new NameValidator().isValid(func);
		if (nameError != null){
			FunctionDialogs.showMessage(getShell(), nameError);
			return;
		}

		// E.g. a tab stored as "a" but edited to "b" shows "Saving a as b"; a new tab shows
		// "Saving b".
		if (tryBeginCommand(rename && (tab.functionName != null) ? "Saving " + tab.functionName + " as " + func : "Saving " + func)){
			return;
		}

		BooleanSupplier overwrite = null;
		// Overwrite is asked only on a rename or when the name is already in the last list;
		// otherwise null goes to the store.
		if (rename || functionNames.contains(func)){
			overwrite = FunctionDialogs.confirmOverwrite(getShell(), "Save function");
		}

		String code = tab.getParsedCode();
		// A null from getParsedCode aborts the save, and the claimed command is released first.
		if (code == null){
			endCommand();
			return;
		}

		store.saveFunctionIf(
			getConnection(), database, func, code, overwrite,
			(fnUpdated) -> {
				endCommand();
				// Every open tab showing this name, including the saved one, is flagged as needing
				// save. The saved tab is reset below when the store reports an update.
				getOpenFunctionTabs().stream()
					.filter(t -> t.getFunctionName().equals(func) && !t.equals(this))
					.forEach(t -> {
						t.setNeedsSave(true);
						t.updateState();
					});

				if (!isDisposed()){
					if (fnUpdated){
						tab.functionName = func;
						tab.setNeedsSave(false);
						// The second argument is true when the code is longer than 5000
						// characters.
						tab.refreshDetails(code, code.length() > 5000);
						tab.removeButton.setEnabled(true);
						tab.reloadButton.setEnabled(true);
						tab.updateState();
						appWindow.createNamedNode(getConnection(), database, func);
					}else{
						reloadFunctionList();
					}
				}
			},
			this::showError);
	}

	/**
	 * Saves the function of the given tab synchronously.
	 * @param tab the tab holding the function
	 * @return true if the function was saved
	 */
	public boolean trySaveFunction(FunctionTab tab){
		String func = tab.getFunctionName();
		boolean rename = !func.equals(tab.functionName);

		String nameError = new NameValidator().isValid(func);
		if (nameError != null){
			FunctionDialogs.showMessage(getShell(), nameError);
			return false;
		}

		BooleanSupplier overwrite = null;
		if (rename || functionNames.contains(func)){
			overwrite = FunctionDialogs.confirmOverwrite(getShell(), "Save function");
		}

		String code = tab.getParsedCode();
		if (code == null){
			return false;
		}
		final boolean fnUpdated;
		try{
			// Runs on the calling thread without the command slot. Only IllegalArgumentException
			// and MongoException become an error dialog; other exceptions reach the caller.
			fnUpdated = store.tryAddFunction(getConnection(), database, func, code, overwrite);
		}catch(IllegalArgumentException | MongoException t){
			FunctionDialogs.showException(getShell(), t);
			return false;
		}

		if (fnUpdated){
			getOpenFunctionTabs().stream()
				.filter(t -> t.getFunctionName().equals(func) && !t.equals(this))
				.forEach(t -> {
					t.setNeedsSave(true);
					t.updateState();
				});

			tab.functionName = func;
			tab.setNeedsSave(false);
			tab.refreshDetails(code, code.length() > 5000);
			tab.removeButton.setEnabled(true);
			tab.reloadButton.setEnabled(true);
			tab.updateState();
			appWindow.createNamedNode(getConnection(), database, func);
		}else{
			reloadFunctionList();
		}
		return fnUpdated;
	}


	/**
	 * Also releases the command slot, so an error does not block the next operation.
	 */
	protected void showError(Throwable t){
		FunctionDialogs.showException(getShell(), t);
		endCommand();
	}

	@Override
	public String getDatabase() {
		return database;
	}

	@Override
	public String getStoreName(){
		return store.getName();
	}

	protected void activate() {
		appWindow.onServerTabSelected(getShell());
	}

	/**
	 * Builds a new state object on each call: the collection name, the database, the base tab
	 * state, then one map per function tab.
	 */
	public final StoredJSManagerFactory captureState(){
		StoredJSManagerFactory state = new StoredJSManagerFactory();
		captureCollection(state);
		state.put("database", database);
		captureBase(state);
		captureTabs(state);
		return state;
	}

	private void captureTabs(StoredJSManagerFactory state){
		List tabState = new ArrayList();
		for (CTabItem t : tabFolder.getItems()) {
			// A tab that could not be restored (a RestoreFailedPanel) has no function to keep.
			if (!(t.getControl() instanceof FunctionTab)) continue;
			FunctionTab tab = (FunctionTab)t.getControl();
			Map tabItemState = tab.captureState(state);
			tabItemState.put("text", tab.getFunctionName());
			// Marks which tab was selected, so restoreTab can select it again.
			tabItemState.put("selected", tabFolder.getSelection() == t);
			tabState.add(tabItemState);
		}
		state.put("tabs", tabState);
	}

	/**
	 * Creates one tab item per saved map. Each gets the dispose listener, and its content is built
	 * later on the UI thread by restoreTab.
	 */
	private void restoreTabs(StoredJSManagerFactory state){
		List tabState = (List)state.get("tabs");
		for (Object tabObj: tabState){
			Map map = (Map)tabObj;
			ReadOnlyCheck tabItemState = new ReadOnlyCheck(map);

			CTabItem tab = WidgetUtils.createTabItem(tabFolder, SWT.NONE);
			tab.addDisposeListener(disposeListener);

			restoreTab(tab, tabItemState);
		}
	}

	protected void restoreTab(CTabItem tab, ReadOnlyCheck tabItemState){
		CTabFolder tabFolder = tab.getParent();
		tab.setShowClose(true);

		runOnUi(() -> {
			BaseTabDescriptor desc = SessionState.rebuild((Map) tabItemState.toMap());
			StateStore p2 = new StateStore("owner", this, "parent", tabFolder, "tabItem", tab, "text", tabItemState.get("text"));

			// If no content can be built from the saved descriptor, a RestoreFailedPanel fills the
			// tab; captureTabs later leaves such tabs out.
			TabContentComposite ctrl = (TabContentComposite) TabContentLookup.find(TabContentComposite.class, desc, p2);
			if (ctrl == null){ ctrl = RestoreFailedPanel.create(tabFolder, desc, p2); }

			tab.setControl(ctrl);

			if ((Boolean)tabItemState.get("selected")){
				tabFolder.setSelection(tab);
			}
		});
	}

	private void captureCollection(StoredJSManagerFactory state) {
		state.put("collection", collectionView.getCollectionName());
	}


	@Override
	public BaseTabDescriptor getDescriptor() {
		return captureState();
	}

	/** What the session keeps of the panel: the state captureState builds. */
	@Override
	public BaseTabDescriptor getState() {
		return captureState();
	}
}

/*
 * Builds one editor tab for a stored function: a header with a name field and save, reload and
 * remove buttons, above a code editor whose text goes through a parser before it is shown. Edits
 * to the code or the name mark the tab as needing a save, which puts a leading * in its title, and
 * the buttons and shortcuts hand save, reload and remove to the owning panel. The tab's state
 * (body, name, save flag, counter for new names) is written through the panel and read back by the
 * restoring constructor. Questions about unsaved changes come up when the tab, or its whole panel,
 * closes.
 */
package t3.eldanex.gui.storedfunctions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.uuid.script.parser.ScriptParser;
import java.util.Map;

import t3.utils.CloseRequest;
import t3.utils.UnsavedChangesCheck;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.NamedThread;
import t3.utils.TabCloseHandler;
import t3.utils.accel.ActionIds;
import t3.utils.accel.KeyListeners;
import t3.utils.accel.ShortcutTable;
import t3.utils.accel.ShortcutUtils;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.swt.AggregationToolBar;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.tabs.TabContentComposite;
import t3.utils.gui.dialogs.ReadOnlyCheck;
import t3.utils.gui.dialogs.SaveChangesDialog;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.EditorContext;
import t3.utils.parsing.JsParser;
import t3.utils.parsing.JsonParseException;

/**
 * UI layer for editing stored functions
 */
public final class FunctionTab extends TabContentComposite
             implements TabCloseHandler
{
	/**
	 * Package-visible because NameInputListener sets this field's tooltip directly.
	 */
	Text nameInput;
	/**
	 * Parse result for the current code; refreshDetails replaces it, and refreshTitle reads its
	 * parameters for the tooltip.
	 */
	ScriptParser details = new ScriptParser("");

	protected CTabItem tabItem;
	/**
	 * Name the function is stored under, or null for a tab never saved, shown as <new>; it is
	 * separate from the editable name field.
	 */
	protected String functionName;
	private EditorContext codeEditor;
	/**
	 * Shared by every tab: numbers the default names new_func_0, new_func_1 and so on, and is
	 * saved and restored with each tab's state.
	 */
	private static int newFunctionCounter = 0;
	final StoredFunctionsPanel owner;
	
	protected ToolItem reloadButton;
	protected ToolItem removeButton;

	private boolean needsSave;
	
	private static final String TYPE_NAME = "FunctionTab";
	
	boolean getNeedsSave() {
		return this.needsSave;
	}
	/**
	 * Builds a fresh tab and then marks it initialized, which also rewrites the panel's saved
	 * state; a null name means a function not yet in the database.
	 */
	public static FunctionTab create(StoredFunctionsPanel owner,
			AggregationToolBar parent, 
			String functionName,
			String functionBody)
	{
		FunctionTab tab = new FunctionTab(owner, parent, functionName, functionBody);
		tab.initialize();
		return tab;
	}
	private FunctionTab(StoredFunctionsPanel owner,
			AggregationToolBar parent, 
			String functionName,
			String functionBody)
	{
		this(owner, parent, null, functionName, functionBody);
	}
	
	/**
	 * selectItem is a tab item to reuse when rebuilding from saved state; when it is null a new
	 * item is made in the toolbar's folder.
	 */
	private FunctionTab(StoredFunctionsPanel owner,
			AggregationToolBar parent, 
			CTabItem selectItem,
			String functionName,
			String functionBody)
	{
		super(parent, 0);
		this.owner = owner;
		
		setLayout(LayoutBuilder.create().build());
		setLayoutData(GridDataBuilder.createFilled()
				.setGrabExcessSpace(true, true).build());

		createCodeEditor(this);
		
		if(selectItem == null) {
			tabItem = parent.createTabItem("", this, true);
		}
		else {
			tabItem = selectItem;
		}
		
		this.functionName = functionName;
		// A tab with no stored name starts out unsaved.
		this.needsSave = functionName == null;
		
		if(functionBody == null) {
			// A new function starts from this template body.
			functionBody = "function () {\n\treturn;\n}";
		}
		
		// The title reads only the name and save flag, both set just above, so bodies over 1000
		// characters get a label before the parse as well as after it.
		if(functionBody.length() > 1000) {
			refreshTitle();
		}
		// If the body does not parse, an error is shown and the editor text is not replaced.
		applyCode(functionBody);
		refreshTitle();
		
		// Added only after the first text is in place, so loading the body does not mark the tab
		// as changed.
		codeEditor.getDocument().addDocumentListener(new TabDocumentListener(this));
		
		// std serves the code editor; locals serves the name field and adds one more binding that
		// also saves.
		ShortcutTable std = new ShortcutTable();
		
		std.bindingFor(ActionIds.STORED_FUNCTIONS_SAVE)
		    .setAction(() -> owner.saveFunction(this));
		
		std.bindingFor(ActionIds.STORED_FUNCTIONS_RELOAD)
		    .setAction(() -> owner.loadFunctionBody(this));
		
		
		ShortcutTable locals = new ShortcutTable();
		locals.bindingFor(ActionIds.STORED_FUNCTIONS_SAVE)
			.setAction(() -> owner.saveFunction(this));
		
		locals.bindingFor(ActionIds.STORED_FUNCTIONS_RELOAD)
			.setAction(() -> owner.loadFunctionBody(this));
		
		locals.binding(ShortcutUtils.plainKeyMatcher())
			.setAction(() -> owner.saveFunction(this));
		
		codeEditor.addFocusListener(owner.focusListener);
		KeyListeners.attach(codeEditor.getViewer().getTextWidget(), std);
		
		// A new tab gets a name such as new_func_0, and the shared counter moves on so the next
		// one is new_func_1.
		if(functionName == null) {
			setFunctionName("new_func_" + newFunctionCounter);
			++newFunctionCounter;
		}
		else {
			setFunctionName(functionName);
		}
		
		// Added only after the name is filled in, so the first name does not mark the tab as
		// changed.
		nameInput.addModifyListener(new NameInputListener(this));
		KeyListeners.attach(nameInput, locals);
		
		// Reload and remove act on a stored function, so they start disabled for a new tab.
		removeButton.setEnabled(functionName != null);
		reloadButton.setEnabled(functionName != null);
		
	}
	

	
	/**
	 * Rebuilds a tab from saved state: the panel, toolbar and tab item come from the store, the
	 * name and body from the state. The saved title, save flag and shared counter then overwrite
	 * what the main constructor set before the title is drawn again.
	 */
	FunctionTab(FunctionTabState state, StateStore provider) {
		this(
				(StoredFunctionsPanel) provider.get("owner"),
				(AggregationToolBar) provider.get("parent"),
				 (CTabItem) provider.get("tabItem"),
				 (String) state.get("functionName"),
				 (String) state.get("functionBody"));
		setTitle(state.get("title"));
		this.needsSave = (boolean) state.get("needsSave");
		// The counter is static, so the last restored tab's value is the one that stays.
		newFunctionCounter = (int) state.get("newFuncCounter");
		
		refreshTitle();
		initialize();
	}
	
	
	/**
	 * Brings this tab to the front of the panel's folder; both close prompts call it so the user
	 * sees which function they are asked about.
	 */
	public void activate() {
		owner.tabFolder.setSelection(tabItem);
	}
	
	private void createCodeEditor(Composite parent) {

		Composite body = new Composite(parent, 0);
		
		body.setLayout(LayoutBuilder.create().build());
		body.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());

		createHeader(body);

		this.codeEditor = new EditorContext(
				body, 
				0, EditorLanguage.JAVA_JSON,
				6
				);

		this.codeEditor.setLayoutData(GridDataBuilder.createFilled()
				.setGrabExcessSpace(true, true).build());
		
		setWidgetName(codeEditor, "functionBody");
	}
	
	/**
	 * Three columns: label, a name field that takes the spare width, and a toolbar; reload and
	 * remove are kept in fields so they can be disabled later.
	 */
	private void createHeader(Composite parent) {
		Composite header = new Composite(parent, 0);
		header.setLayout(LayoutBuilder.create().setNumColumns(3).build());
		header.setLayoutData(GridDataBuilder.createFilled().
				setIndent(0, 10).
				setGrabExcessSpace(true, false).build());
		
		Label functionNameLabel = new Label(header, 0);
		functionNameLabel.setText("Function name: ");
		
		this.nameInput = new Text(header, SWT.BORDER);
		this.nameInput.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).
				setGrabExcessSpace(true, false).build());

		setWidgetName(this.nameInput, "functionNameInput");

		
		Composite buttonComp = new Composite(header, 0);
		buttonComp.setLayout(LayoutBuilder.create().build());
		buttonComp.setLayoutData(GridDataBuilder.createFilled().
				setAlignment(SWT.RIGHT, SWT.FILL).
				build());

		
		ToolBar toolbar = (ToolBar) WidgetFactory2.instance.createToolBar(buttonComp);
		
		ToolItem saveButton;
		saveButton = new ToolItem(toolbar,SWT.PUSH);
		saveButton.setImage(IconRegistry2.getIcon(IconKey.Save));
		ShortcutUtils.setToolTip(saveButton, "Save to database", ActionIds.STORED_FUNCTIONS_SAVE);
		saveButton.addSelectionListener(new SaveFunctionListener(this));

		this.reloadButton = new ToolItem(toolbar, SWT.PUSH);
		this.reloadButton.setImage(IconRegistry2.getIcon(IconKey.Refresh));
		ShortcutUtils.setToolTip(this.reloadButton, "Reload this function from the database", ActionIds.STORED_FUNCTIONS_RELOAD);
		this.reloadButton.addSelectionListener(new ReloadFunctionListener(this));
		
		
		new ToolItem(toolbar, SWT.SEPARATOR);
		this.removeButton = new ToolItem(toolbar, SWT.PUSH);
		this.removeButton.setImage(IconRegistry2.getIcon(IconKey.Remove));
		this.removeButton.setToolTipText("Remove this function from the database.");
		this.removeButton.addSelectionListener(new RemoveFromDatabaseListener(this));
	}

	private String getCode() {
		return this.codeEditor.getText();
	}
	
	private void setCode(String newText) {
		this.codeEditor.setText(newText);
	}
	
	/**
	 * Null when the editor text does not parse, after an error dialog has been shown.
	 */
	protected String getParsedCode() {
		return parseCode(getCode());
	}
	
	protected void applyCode(String code) {
		// On a parse error the editor keeps its old text.
		String parsed = parseCode(code); 
		if(parsed != null){
			setCode(parsed);
		}
	}

	protected String getFunctionName() {
		// Trimmed, so spaces around the name in the field are not part of it.
		return this.nameInput.getText().trim();
	}
	protected void setFunctionName(String s) {
		this.nameInput.setText(s);
	}

	
	/**
	 * Returns the parser's output, or null after showing the exception when the text is not valid.
	 */
	private String parseCode(String code) {
		try {
			JsParser parser = createParser();
			return parser.parse(code);
		}
		catch(JsonParseException x) {
			FunctionDialogs.showException(owner.getShell(), x);
			
		}
		return null;
	}

	/**
	 * With asynch true the parse runs on a new NamedThread, otherwise run() does it on the calling
	 * thread; either way the title update is posted to the UI thread, and only for a valid parse.
	 */
	protected void refreshDetails(String code, boolean asynch) {
		Thread t = new NamedThread(() -> {
			synchronized(details) {
				details = new ScriptParser(code);
				if(details.isValid()) {
					getDisplay().asyncExec(() -> refreshTitle());
				}
			}
		}, "StoredJSManager::refreshDetails");
		if(asynch) {
			t.start();
		}
		else {
			t.run();
		}
		
	}

	/**
	 * The tab text is set before the argument list is added, so only the tooltip shows it:
	 * parameters a and b give name (a, b), none give (no args), and a joined list over 15
	 * characters becomes, for four of them, (...4 args...).
	 */
	protected void refreshTitle() {
		// Posted runnables can arrive after the tab is gone, so a disposed tab is left alone.
		if(isDisposed()) return;
		
		StringBuilder title = new StringBuilder();
		
		if(needsSave){
			title.append("* ");
		}

		if(functionName == null) {
			title.append("<new>");
		}
		else {
			title.append(functionName);
		}
		this.tabItem.setText(title.toString());

		if(details != null && details.isValid()) {
			
			String argText = String.join(", ", details.getParameters());
			if(argText.isEmpty()) {
				argText = "no args";
			}
			else if(argText.length() > 15) {
				argText = "..." + details.getParameters().size() + " args...";
			}
			
			title.append(" (" + argText + ")");
		}

		if(needsSave) {
			tabItem.setToolTipText(title.toString() + " - changes not saved");
		}
		else {
			tabItem.setToolTipText(title.toString());
		}
	}
	
	/**
	 * The title is redrawn only when the flag really changes, not on every edit.
	 */
	public void setNeedsSave(boolean save) {
		if(save != this.needsSave) {
			this.needsSave = save;
			refreshTitle();
		}
	}

	/**
	 * The tab stays open as unsaved text once its function is gone from the database; reload and
	 * remove are disabled since nothing stored is left to act on.
	 */
	public void markDeleted() {
		setNeedsSave(true);
		this.reloadButton.setEnabled(false);
		this.removeButton.setEnabled(false);
	}
	
	private JsParser createParser() {
		return new JsParser();
	}

	/**
	 * Skipped once discard-all is set; a clean tab closes without a question. Save vetoes the
	 * close if saving fails, Discard All marks the request so later tabs are not asked, Cancel
	 * vetoes it, and any other choice lets the tab close unsaved.
	 */
	@Override
	public void onClose(CloseRequest request) {
		if(request.discardAll) {
			return;
		}
		
		if(!needsSave) {
			// do nothing
			return;
		}
		
		// ask if we want to save
		activate();
		ReadOnlyCheck choice = SaveChangesDialog.ask(
				getShell(),
				"JS Function",
				"The function contains unsaved changes.\n\n"
				+ "Would you like to save the changes now?",
				request.showDiscardAll);
		
		switch(choice) {
			default: // do nothing
				;
				break;
				
			case SAVE:
				if(!owner.trySaveFunction(this)) {
					request.vetoed = true;
				}
				break;
				
			case DISCARD_ALL:
				request.discardAll = true;
				break;
				
			case CANCEL:
				request.vetoed = true;
				break;
		}
	}

	@Override
	public void onDispose() {
		// do nothing
	}
	
	/** Runs once the tab is built: the panel's saved state then lists it. */
	private void initialize() {
		initialized = true;
		updateState();
	}

	private boolean initialized;

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	/** A tab's state is kept inside its panel's, so the panel's is written again. */
	void updateState() {
		owner.updateTabState();
	}

	/** Reloading throws away the edits, so an unsaved tab asks first. */
	boolean canReload() {
		// Short-circuits: a clean tab reloads without a dialog.
		return !needsSave || MessageDialogs.confirm(getShell(), "Reload function",
				"The function contains unsaved changes.\n\nDiscard them and reload it from the database?");
	}

	/**
	 * The unsaved-changes prompt for this tab while its panel closes: sets action.cancelled to
	 * keep the panel open and action.skip to drop the changes of the later tabs without asking.
	 */
	void apply(UnsavedChangesCheck action) {
		if(action.skip || !needsSave) {
			return;
		}
		activate();
		ReadOnlyCheck choice = SaveChangesDialog.ask(getShell(), "JS Function",
				"The function " + getFunctionName() + " contains unsaved changes.\n\n"
				+ "Would you like to save the changes now?", action.multiple);
		switch(choice) {
			case SAVE:
				// A failed save keeps the panel open, just as Cancel does.
				if(!owner.trySaveFunction(this)) {
					action.cancelled = true;
				}
				break;
			case DISCARD_ALL:
				action.skip = true;
				break;
			case CANCEL:
				action.cancelled = true;
				break;
			default:
				break;
		}
	}

	/** The tab's saved state as its panel keeps it in its list of tabs. */
	Map captureState(StoredJSManagerFactory panelState) {
		Map state = toState().toMap();
		// Names its class, as the session's saved tabs do, so the panel rebuilds it at the next start.
		state.put("class", FunctionTabState.class.getName());
		return state;
	}

	/**
	 * Starts from the base tab state and adds the values the restoring constructor reads back; the
	 * name is left out for an unsaved tab, so it is restored as a new one.
	 */
	public FunctionTabState toState() {
		FunctionTabState state = new FunctionTabState();
		saveTabState(state);
		
		state.put("needsSave", needsSave);
		state.put("newFuncCounter", newFunctionCounter);
		// The editor's text, under its widget name, comes back in the restored tab.
		state.put("functionBody", getCode());
		if(functionName != null) {
			state.put("functionName", functionName);
		}

		return state;
	}
	
	@Override
	public BaseTabDescriptor getState() {
		return toState();
	}

	
}

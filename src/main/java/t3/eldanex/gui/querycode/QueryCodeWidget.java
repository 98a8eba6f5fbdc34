/*
 * Shows a PagedQuery as generated code in a chosen language. A combo lists every registered
 * generator, and choosing one renders the query through that generator into an editor with
 * matching highlighting. The language bar is built before the editor, so restoreLanguage selects
 * the saved or first enabled generator while no editor exists yet. setQuery later renders the
 * query for whatever the combo shows. An accepted switch is persisted in the CodeGeneration scope,
 * while a refused switch returns the combo to the stored choice. Optional tool items open the
 * query elsewhere and are enabled only for MongoDB Shell and a fitting query type.
 */
package t3.eldanex.gui.querycode;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.utils.codegen.GeneratorRegistry;
import t3.utils.codegen.ShellGeneratorBase;
import t3.utils.codegen.csharp.CSharpGenerator;
import t3.utils.codegen.php.PhpGenerator;
import t3.utils.codegen.python.PythonGenerator;
import t3.utils.codegen.ruby.RubyGenerator;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.EditorContext;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.properties.DefaultStoreHolder;
import t3.utils.properties.ManagedPropertyStore;
import t3.utils.ad.settings.ShellSettings;
import t3.utils.progress.ProgressNotifier;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.PagedQuery;
import t3.utils.analytics.UsageTracker;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ConnectionTab;

public class QueryCodeWidget extends Composite {

  /**
   * Set only through setQuery. The tool-item listeners and update methods read it directly to
   * decide which open action applies.
   */
  PagedQuery query; // query set via setQuery()

  protected Combo languageCombo;
  protected EditorContext editorContext;
  /**
   * Initialised with the field, before any constructor body runs, so restoreLanguage can read it
   * while createLanguageBar is still running.
   */
  protected ManagedPropertyStore propertyStore = DefaultStoreHolder.getDefault().scoped("CodeGeneration");

  private ToolBar toolBar;
  private ToolItem aggregationItem;
  private ToolItem collectionItem;
  private ToolItem intelliShellItem;
  /**
   * Holds the combo text last taken by applyComboLanguage. onLanguageChanged reports its value
   * before and after a switch.
   */
  private String selectedLanguage;
  private final StageNode stageNode;
  /**
   * Key passed along with the requests to tryOpenShell and copyQueryToAggregation.
   */
  private final String contextKey = "queryCodeWidget";

  public QueryCodeWidget(final Composite parent, final int style, final StageNode stageNode) {
    super(parent, style);

    // The bar is created before the editor, so it comes first among the children. The
    // restoreLanguage call inside it finds editorContext still null, so renderCode writes no text.
    createLanguageBar(this);

    WidgetUtils.applyGridLayout(this);
    // Fails at once on a null stage, since onLanguageChanged needs its tab name for tracking.
    this.stageNode = Objects.requireNonNull(stageNode);

    // Editor Content
    editorContext = new EditorContext(this, 0, EditorLanguage.JAVA_JSON, 5);
  }

  /**
   * Uses the same build order as the first constructor, but the editor gains a Refresh View menu
   * entry wired to refreshListener.
   */
  public QueryCodeWidget(final Composite parent, final int style, final SelectionAdapter refreshListener,
      final StageNode stageNode) {
    super(parent, style);

    createLanguageBar(this);

    WidgetUtils.applyGridLayout(this);
    this.stageNode = Objects.requireNonNull(stageNode);

    // Editor Content
    editorContext = new RefreshingEditorContext(this, this, 0, EditorLanguage.JAVA_JSON, 5, refreshListener);
    // Only this variant reports editor focus to onActivate; the plain constructor adds no focus
    // listener.
    editorContext.addEditorFocusListener(new EditorFocusListener(this));
  }

  /**
   * Builds no children: a subclass adds the language bar and the editor in steps of its own, after
   * its owner has set the layout.
   */
  protected QueryCodeWidget(final StageNode stageNode, final Composite parent, final int style) {
    super(parent, style);
    this.stageNode = Objects.requireNonNull(stageNode);
  }

  /**
   * Empty hook for subclasses. It runs at the start of each tool-item click, on combo or editor
   * focus, and on every language change.
   */
  public void onActivate() {
    // to be overridden
  }

  public void setQuery(final PagedQuery query) {
    setQuery(query, false);
  }

  /**
   * Stores the query, then renders it with the combo's current language. Passing true for
   * isViewRefresh restores the editor's top visible line after the text is replaced.
   */
  public void setQuery(final PagedQuery query, final boolean isViewRefresh) {
    this.query = query;
    applyComboLanguage(isViewRefresh);
  }

  public void setEditorLayoutData(final GridData gridData) {
    editorContext.setLayoutData(gridData);
  }

  public void setEditorSize(final int x, final int y) {
    editorContext.setPreferredSize(x, y);
  }

  /**
   * Adds the Language label, a combo filled with generator names in registry order, and the tool
   * bar with the copy item. restoreLanguage runs before the listeners are attached, so its
   * programmatic selection triggers no onLanguageChanged.
   */
  public Composite createLanguageBar(final Composite parent) {
    final Composite languageBar = new Composite(parent, SWT.NONE);
    languageBar.setLayout(LayoutBuilder.create().numColumns(2).equalWidth(false).margins(5,0).spacing(0,5).build());
    languageBar.setLayoutData(GridDataBuilder.create().setAlignment(SWT.LEFT, SWT.CENTER).
        setGrabExcessSpace(true, false).build());

    final Label lbl = new Label(languageBar, SWT.NONE);
    lbl.setText("Language:");
    lbl.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.LEFT, SWT.CENTER).
        setGrabExcessSpace(false, false).build());

    // language select combo
    languageCombo = (Combo) WidgetFactory2.COMBO.create(languageBar);
    final List<ShellGeneratorBase> copyFormats = GeneratorRegistry.allGenerators();
    for (final ShellGeneratorBase copyFormat : copyFormats) {
      languageCombo.add(copyFormat.getName());
    }

    languageCombo.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.CENTER).build());

    restoreLanguage();
    languageCombo.addSelectionListener(new LanguageSelectionListener(this));
    languageCombo.addFocusListener(new ComboFocusListener(this));
    ((GridLayout)languageBar.getLayout()).numColumns++; // TODO: remove need for this somehow
    createToolBar(languageBar);
    return languageBar;
  }

  public void createToolBar(final Composite parent) {
    toolBar = (ToolBar) WidgetFactory2.TOOL_BAR.create(parent);
    toolBar.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).
        setGrabExcessSpace(false, false).build());

    final ToolItem copyCodeItem = new ToolItem(toolBar, SWT.PUSH);
    copyCodeItem.setImage(IconRegistry2.getIcon(IconKey.Copy));
    copyCodeItem.setText("Copy code");
    copyCodeItem.setToolTipText("Copy code to clipboard");
    copyCodeItem.addSelectionListener(new CopyCodeListener(this));
  }

  /**
   * The choice is saved only after the generator accepted and rendered it. For example, if the
   * picked generator reports it is not enabled in this shell, nothing is saved and restoreLanguage
   * puts the combo back on the stored entry.
   */
  final void onLanguageChanged() {
    onActivate();
    final String prevLanguage = selectedLanguage;
    final boolean success = applyComboLanguage(false);
    if (success) {
      saveLanguage();
      ProgressNotifier.INSTANCE.markQueryCodeGenerated();
    } else {
      restoreLanguage();
    }

    // The aggregation and collection items exist only after addAggregationItem or
    // addCollectionItem, hence these checks; updateIntelliShellState does its own check.
    if (aggregationItem != null) {
      updateAggregationItem();
    }

    if (collectionItem != null) {
      updateCollectionItem();
    }

    updateIntelliShellState();
    // Logs the stage's tab name together with the language before and after applyComboLanguage.
    UsageTracker.INSTANCE.logQueryCodeSwitchComboLanguage(stageNode.getTabName(), prevLanguage, selectedLanguage);
  }

  public void setSelectedLanguage(final String language) {
    selectedLanguage = language;
  }

  /**
   * Appends to toolBar, so createToolBar must have run first. The item starts enabled only if
   * MongoDB Shell is already selected.
   */
  public void addIntelliShellItem() {
    intelliShellItem = new ToolItem(toolBar, SWT.PUSH);
    intelliShellItem.setImage(IconRegistry2.getIcon(IconKey.IntelliShell));
    intelliShellItem.setText("Open in IntelliShell");
    intelliShellItem.setToolTipText("Open in IntelliShell");
    intelliShellItem.addSelectionListener(new IntelliShellListener(this));
    // TODO: enable only when editor  is focused
    updateIntelliShellState();
  }

  /**
   * Like the other add methods, this needs toolBar to exist. It sets the initial enabled state
   * immediately, from the current language and query.
   */
  public void addAggregationItem() {
    aggregationItem = new ToolItem(toolBar, SWT.PUSH);
    aggregationItem.setImage(IconRegistry2.getIcon(IconKey.Aggregation));
    aggregationItem.setText("Open in Aggregation Editor");
    aggregationItem.setToolTipText("Open in Aggregation Editor");
    aggregationItem.addSelectionListener(new AggregationListener(this));
    updateAggregationItem();
  }

  public void addCollectionItem() {
    collectionItem = new ToolItem(toolBar, SWT.PUSH);
    collectionItem.setImage(IconRegistry2.getIcon(IconKey.Collection));
    collectionItem.setText("Open in Collection Tab");
    collectionItem.setToolTipText("Open in Collection Tab");
    collectionItem.addSelectionListener(new CollectionTabListener(this));
    updateCollectionItem();
  }

  /**
   * Does nothing before addIntelliShellItem or after the item is disposed, which lets
   * restoreLanguage and onLanguageChanged call it unconditionally.
   */
  public void updateIntelliShellState() {
    if (intelliShellItem != null && !intelliShellItem.isDisposed()) {
      intelliShellItem.setEnabled(isMongoShellSelected());
    }
  }

  /**
   * Reached only once collectionItem exists: addCollectionItem creates it first, and
   * onLanguageChanged checks it for null before calling.
   */
  public void updateCollectionItem() {
    collectionItem.setEnabled(isMongoShellSelected() && query instanceof FindQuery);
  }

  public void updateAggregationItem() {
    if (WidgetUtils.isNullOrDisposed(aggregationItem)) {
      return;
    }
    aggregationItem.setEnabled(isMongoShellSelected() && query instanceof AggregateQuery);
  }

  /**
   * Finds the connection tab hosting this shell and asks the app window to open a shell on its
   * active client. On success, the query is loaded into the script tab that was opened.
   */
  public void openInIntelliShell() {
    final ConnectionTab currentTab = ConnectionTab.forShell(getShell());
    AppWindow.getInstance().tryOpenShell(currentTab.getActiveClient(),
        (AppTabItem tabItem) -> AppWindow.getInstance().loadScriptTab(currentTab, tabItem, this.query),
        (Exception ex) -> {
        },
        contextKey);
  }

  public void openInAggregationEditor() {
    // The cast depends on the caller having checked that query is an AggregateQuery, as
    // AggregationListener does.
    AppWindow.getInstance().getTreeWrapper().copyQueryToAggregation((AggregateQuery)this.query, contextKey);
  }

  public void openInCollectionTab() {
    AppWindow.getInstance().openCollectionTab(this.query);
  }

  public void removeIntelliShellItem() {
    this.intelliShellItem.dispose();
  }

  /**
   * Reads the visible combo text, not selectedLanguage, so the result follows the combo even
   * before applyComboLanguage runs.
   */
  public boolean isMongoShellSelected() {
    final String language = languageCombo.getText();
    // TODO: make language const
    return language.equals("MongoDB Shell");
  }

  /**
   * @return false if language was not selected properly
   */
  public boolean applyComboLanguage(final boolean isViewRefresh) {
    // The combo text is recorded before applying, so selectedLanguage changes even when
    // applyLanguage refuses that language.
    final String language = languageCombo.getText();
    selectedLanguage = language;
    return applyLanguage(language, isViewRefresh);
  }

  /**
   * The code is generated before the editor is touched. The null check covers the call from
   * restoreLanguage during createLanguageBar, which runs before the constructors create
   * editorContext.
   */
  private void renderCode(final ShellGeneratorBase generator, final boolean isViewRefresh) {
    final String shellExpression = generator.formatQuery(this.query);
    if (editorContext != null) {
      // The top line is read before setText so a view refresh can put the scroll position back
      // afterwards.
      final int topLine = editorContext.getViewer().getTextWidget().getTopIndex();
      editorContext.setText(shellExpression);
      if (isViewRefresh) {
        editorContext.setTopLine(topLine);
      }
    }
  }

  /**
   * @return false if language was not selected properly
   */
  public boolean applyLanguage(final String language, final boolean isViewRefresh) {
    // Languages listed in the combo come from GeneratorRegistry, so byName is expected to resolve them.
    final ShellGeneratorBase copyFormat = GeneratorRegistry.findGenerator(language);

    // some languages may not be ready and require setting up
    if (!copyFormat.isEnabledIn(getShell())) {
      // On refusal the editor keeps its previous text, highlighting and font.
      return false;
    }

    // generate code to editor
    renderCode(copyFormat, isViewRefresh);

    // determine the code generation language
    if (copyFormat instanceof CSharpGenerator) {
      editorContext.setLanguage(EditorLanguage.CSHARP);
    } else if (copyFormat instanceof PythonGenerator) {
      editorContext.setLanguage(EditorLanguage.PYTHON);
    } else if (copyFormat instanceof PhpGenerator) {
      editorContext.setLanguage(EditorLanguage.PHP);
    } else if (copyFormat instanceof RubyGenerator) {
      editorContext.setLanguage(EditorLanguage.RUBY);
    } else {
      // Every generator not matched above is highlighted as JAVA_JSON.
      editorContext.setLanguage(EditorLanguage.JAVA_JSON);
    }

    // After each successful render, highlighting is refreshed for the new language and the font
    // size is reapplied from the shell settings.
    final int iFontSize = ShellSettings.getInstance().getFontSize();
    editorContext.refreshHighlighting();
    editorContext.setFontSize(iFontSize);
    return true;
  }

  private void saveLanguage() {
    final String proxyName = languageCombo.getText();
    persistLanguage(proxyName);
  }

  private void persistLanguage(final String proxyName) {
    // With no store this does nothing; otherwise the value is written and persisted at once.
    if (propertyStore != null) {
      propertyStore.put("lastSelectedLanguage", proxyName);
      propertyStore.persist();
    }
  }

  /**
   * Picks the stored language if its generator exists and is feature-enabled, otherwise the first
   * enabled generator in registry order. It then selects that generator, stores its name and
   * renders the current query. Example: the stored generator is now disabled, and the registry
   * holds A disabled then B enabled, so B is selected and saved. If no generator is enabled, the
   * combo and store are left untouched.
   */
  public void restoreLanguage() {
    String searchingLanguage = propertyStore.get("lastSelectedLanguage");
    ShellGeneratorBase invalidLanguage = null;
    ShellGeneratorBase latestVersionLanguage = null;
    boolean isLanguageFound = false;

    // 1. try to find the last saved language
    invalidLanguage = GeneratorRegistry.findGenerator(searchingLanguage);
    if (invalidLanguage != null && invalidLanguage.isFeatureEnabled()) {
      latestVersionLanguage = invalidLanguage;
      isLanguageFound = true;
    }

    // 2. if default language not found check the first one which is applicable
    if (!isLanguageFound) {
      final List<ShellGeneratorBase> copyFormats = GeneratorRegistry.allGenerators();

      for (final ShellGeneratorBase iterator : copyFormats) {
        if (iterator.isFeatureEnabled()) {
          latestVersionLanguage = iterator;
          searchingLanguage = iterator.getName();
          break;
        }
      }
    }

    if (latestVersionLanguage != null) {
      // The combo was filled from the same registry names, so the generator's name locates its
      // entry.
      languageCombo.select(languageCombo.indexOf(latestVersionLanguage.getName()));
      persistLanguage(searchingLanguage);
      // Rendered with isViewRefresh true to keep the scroll position. Unlike applyLanguage, this
      // sets no editor language and no font size.
      renderCode(latestVersionLanguage, true);

      updateIntelliShellState();
    }
  }
}

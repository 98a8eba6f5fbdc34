package app.eldanex.gui;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;

/**
 * Builds the context-menu items for connection tree nodes. Each add method appends one item to the
 * menu it is given, since an SWT item is placed after the existing ones. The calling order
 * therefore fixes the menu order. Every listener receives this owner, and a feature-gated method
 * adds nothing when isAvailable is false.
 */
public final class DatabaseMenuOwner extends t3.utils.tree.TreeActionBase implements t3.utils.layout.TabLayoutData
{
  // In variant "B" tools missing from the license stay in the menu but are disabled
  private final String edition = t3.utils.properties.AppSettings.getInstance().getVariant(t3.utils.ad.enums.ExperimentGroup.GlobalToolbar);
   
  /**
   * Takes the plural flag directly instead of a MenuState, so the caller decides singular or
   * plural.
   */
  private void addCopyCollectionItem(final Menu menu, boolean plural)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    // inflect receives the negation of plural, so its flag is true for a single selected
    // collection.
    nextItem.setText("&Copy " + t3.utils.BinaryTypeNames.inflect("Collection", !plural));
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_COPY);
    nextItem.addSelectionListener(new app.eldanex.gui.CopyCollectionAction(this));
  }

  private void addCollectionStatisticsItem(final Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COLLECTION_STATISTICS)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("Collection S&tatistics");
    nextItem.addSeparator();
    nextItem.addSelectionListener(new app.eldanex.gui.EditCallback(this));
  }

  private void addClearCollectionItem(Menu menu, app.eldanex.gui.MenuState ymd)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("C&lear " + t3.utils.BinaryTypeNames.inflect("Collection", !ymd.plural));
    nextItem.addSeparator();
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_CLEAR);
    nextItem.addSelectionListener(new app.eldanex.gui.ClearCollectionAction(this));
  }

  private void addDropCollectionItem(Menu menu, app.eldanex.gui.MenuState ymd)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("D&rop " + t3.utils.BinaryTypeNames.inflect("Collection", !ymd.plural));
    nextItem.addSeparator();
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_DROP);
    nextItem.addSelectionListener(new app.eldanex.gui.DropCollectionAction(this));
  }

  private void addRenameCollectionItem(Menu menu)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("Rena&me Collection...");
    nextItem.addSeparator();
    nextItem.addSelectionListener(new app.eldanex.gui.RenameTask(this));
  }
  
  /**
   * In variant "B" the item stays in the menu even without the feature, but disabled, with a
   * tooltip.
   */
  private void addMapReduceItem(Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.MAP_REDUCE)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("Open &Map-Reduce");
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE);
    nextItem.setImage(t3.utils.gui.icons.IconRegistry2.getImage(t3.utils.gui.icons.IconKey.MapReduceColor));
    nextItem.addSelectionListener(new app.eldanex.gui.RenameResultCallback(this));
    
    if(edition.equals("B") && !t3.utils.LicenseChecker.hasFeature(t3.utils.LicenseFeature.MAP_REDUCE))
    {
      nextItem.setEnabled(false);
      nextItem.setToolTipText("This tool is available from Studio 3T " + t3.utils.LicenseFeature.MAP_REDUCE.minimumEnablingEdition().displayString());
    }
  }

  /**
   * Returns null when the aggregation editor is not available, so callers must check before using
   * the result. In variant "B" without the feature, the returned item exists but is disabled.
   */
  private t3.utils.gui.ContextMenuItem addAggregationEditorItem(Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.AGGREGATION_EDITOR)) return null;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.setText("Open &Aggregation Editor");
    nextItem.setImage(t3.utils.gui.icons.IconRegistry2.getImage(t3.utils.gui.icons.IconKey.Aggregation));
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR);
    nextItem.addSelectionListener(new app.eldanex.gui.AddFieldCallback(this));
    
    if(edition.equals("B") && !t3.utils.LicenseChecker.hasFeature(t3.utils.LicenseFeature.AGGREGATION_EDITOR))
    {
      nextItem.setEnabled(false);
      nextItem.setToolTipText("This tool is available from Studio 3T " + t3.utils.LicenseFeature.AGGREGATION_EDITOR.minimumEnablingEdition().displayString());
    }
    
    return nextItem;
  }

  /**
   * Shares the collection-tab gate with the collection tab item, so both are hidden or disabled
   * together.
   */
  private void addCollectionCustomPageSizeItem(final Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COLLECTION_TAB)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("Open Collection With Custom &Page Size...");
    nextItem.addSelectionListener(new app.eldanex.gui.AddFieldArrayCallback(this));
    
    if(edition.equals("B") && !t3.utils.LicenseChecker.hasFeature(t3.utils.LicenseFeature.COLLECTION_TAB))
    {
      nextItem.setEnabled(false);
      nextItem.setToolTipText("This tool is available from Studio 3T " + t3.utils.LicenseFeature.COLLECTION_TAB.minimumEnablingEdition().displayString());
    }
  }

  /**
   * Returns null when the collection tab is not available, so callers must check the result before
   * using it.
   */
  private t3.utils.gui.ContextMenuItem addOpenCollectionTabItem(final Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COLLECTION_TAB)) return null;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.setImage(t3.utils.gui.icons.IconRegistry2.getImage(t3.utils.gui.icons.IconKey.Collection));
    nextItem.setText("&Open Collection Tab");
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB);
    nextItem.addSelectionListener(new app.eldanex.gui.ShowConnectionTreeAdapter(this));
    
    if(edition.equals("B") && !t3.utils.LicenseChecker.hasFeature(t3.utils.LicenseFeature.COLLECTION_TAB))
    {
      nextItem.setEnabled(false);
      nextItem.setToolTipText("This tool is available from Studio 3T " + t3.utils.LicenseFeature.COLLECTION_TAB.minimumEnablingEdition().displayString());
    }
    
    return nextItem;
  }
  
  /**
   * Returns null when GridFS tabs are not available. Unlike the tool items, it gets no variant "B"
   * disabling, so it is either absent or enabled.
   */
  private t3.utils.gui.ContextMenuItem addOpenGridFsViewItem(Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.GRIDFS_TAB)) return null;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.setText("&Open GridFS View");

    nextItem.addSeparator();
    nextItem.addSelectionListener(new app.eldanex.gui.OpenGridFsViewAction(this));
    return nextItem;
  }

  /**
   * Gated by the collection-tab feature, but with no variant "B" disabling, so the item is either
   * absent or enabled.
   */
  private void addOpenViewCustomPageSizeItem(final Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COLLECTION_TAB)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("Open &View With Custom Page Size...");
    nextItem.addSelectionListener(new app.eldanex.gui.UpdateCallbackFromJson(this));
  }

  /**
   * Returns null when the collection tab is not available. It binds the same action id as the
   * "Open Collection Tab" item.
   */
  private t3.utils.gui.ContextMenuItem addOpenViewTabItem(final Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COLLECTION_TAB)) return null;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.setImage(t3.utils.gui.icons.IconRegistry2.getImage(t3.utils.gui.icons.IconKey.Collection));
    nextItem.setText("&Open View Tab");
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB);
    nextItem.addSelectionListener(new app.eldanex.gui.OpenViewTabAction(this));
    
    return nextItem;
  }

  /**
   * Binds the collection copy action id, the same id the collection copy items use.
   */
  private void addCopyViewItem(Menu menu, app.eldanex.gui.MenuState ymd)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("&Copy " + t3.utils.BinaryTypeNames.inflect("View", !ymd.plural));
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_COPY);
    nextItem.addSelectionListener(new app.eldanex.gui.RemoveElementCallback(this));
  }

  private void addEditViewItem(Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.AGGREGATION_EDITOR)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("&Edit View");
    nextItem.addSelectionListener(new app.eldanex.gui.EditViewAction(this));
  }

  private void addRenameViewItem(Menu menu)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("Rena&me View...");
    nextItem.addSeparator();
    nextItem.addSelectionListener(new app.eldanex.gui.WindowActionListener(this));
  }

  private void addDropViewItem(Menu menu, app.eldanex.gui.MenuState ymd)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("D&rop " + t3.utils.BinaryTypeNames.inflect("View", !ymd.plural));
    nextItem.addSeparator();
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_DROP);
    nextItem.addSelectionListener(new app.eldanex.gui.MenuSelectionListener(this));
  }

  /**
   * Follows the usual gating: the item is absent without availability, and disabled in variant "B"
   * without the feature.
   */
  private void addReschemaItem(Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.RESCHEMA)) return;

    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("Reschema...");
    nextItem.setImage(t3.utils.gui.icons.IconRegistry2.getImage(t3.utils.gui.icons.IconKey.Reschema));
    nextItem.addSelectionListener(new app.eldanex.gui.JsonUpdateTask(this));

    if(edition.equals("B") && !t3.utils.LicenseChecker.hasFeature(t3.utils.LicenseFeature.RESCHEMA))
    {
      nextItem.setEnabled(false);
      nextItem.setToolTipText("This tool is available from Studio 3T " + t3.utils.LicenseFeature.RESCHEMA.minimumEnablingEdition().displayString());
    }
  }

  /**
   * The parameter named plural holds the noun to inflect, while ymd.plural picks the singular or
   * plural form of the label.
   */
  private void addDataMaskingItem(Menu menu, app.eldanex.gui.MenuState ymd, String plural)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.DATA_MASKING)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    // Passes !ymd.plural, following the same rule as the other inflected labels, with true meaning
    // a single selected item.
    nextItem.setText("Mask " + t3.utils.BinaryTypeNames.inflect(plural, !ymd.plural));
    nextItem.setImage(t3.utils.gui.icons.IconRegistry2.getImage(t3.utils.gui.icons.IconKey.DataMasking));
    nextItem.addSelectionListener(new app.eldanex.gui.DataMaskingAction(this));
    
    if(edition.equals("B") && !t3.utils.LicenseChecker.hasFeature(t3.utils.LicenseFeature.DATA_MASKING))
    {
      nextItem.setEnabled(false);
      nextItem.setToolTipText("This tool is available from Studio 3T " + t3.utils.LicenseFeature.DATA_MASKING.minimumEnablingEdition().displayString());
    }
  }
  
  /**
   * Bound to the GridFS copy action id rather than the collection one, so bucket copying keeps its
   * own shortcut.
   */
  private void addCopyBucketItem(Menu menu, app.eldanex.gui.MenuState ymd)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("&Copy " + t3.utils.BinaryTypeNames.inflect("Bucket", !ymd.plural));
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_GRIDFS_COPY);
    nextItem.addSelectionListener(new app.eldanex.gui.CopyBucketAction(this));
  }

  /**
   * Gated by bucket management rather than the copy feature, so dropping and copying buckets can
   * be licensed separately.
   */
  private void addDropBucketItem(Menu menu, app.eldanex.gui.MenuState ymd)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.GRIDFS_BUCKET_MANAGEMENT)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("D&rop " + t3.utils.BinaryTypeNames.inflect("Bucket", !ymd.plural));
    nextItem.addSeparator();
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_GRIDFS_DROP);
    nextItem.addSelectionListener(new app.eldanex.gui.DropBucketListener(this));
  }
  
  /**
   * Returns the item so the caller can change it further, for example its enabled state.
   */
  private t3.utils.gui.ContextMenuItem addSimpleItem(Menu menu, String text)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.setText(text);
    nextItem.addSeparator();
    nextItem.addSelectionListener(new app.eldanex.gui.InsertTask(this));

    return nextItem;
  }

  /**
   * Same label, gate and action id as addCopyCollectionItem, but it takes the plural form from a
   * MenuState and uses a different listener.
   */
  private void addCopyCollectionItemForNode(Menu menu, app.eldanex.gui.MenuState ymd)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("&Copy " + t3.utils.BinaryTypeNames.inflect("Collection", !ymd.plural));
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_COPY);
    nextItem.addSelectionListener(new app.eldanex.gui.ProgressListener(this));
  }

  /**
   * Same gating as the other tool items: availability adds the item, and hasFeature decides
   * whether variant "B" disables it.
   */
  private void addAnalyzeSchemaItem(final Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.SCHEMA_EXPLORER)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("&Analyze Schema...");
    nextItem.setImage(t3.utils.gui.icons.IconRegistry2.getImage(t3.utils.gui.icons.IconKey.SchemaExplorer));
    nextItem.addSelectionListener(new app.eldanex.gui.AnalyzeSchemaAction(this));
    
    if(edition.equals("B") && !t3.utils.LicenseChecker.hasFeature(t3.utils.LicenseFeature.SCHEMA_EXPLORER))
    {
      nextItem.setEnabled(false);
      nextItem.setToolTipText("This tool is available from Studio 3T " + t3.utils.LicenseFeature.SCHEMA_EXPLORER.minimumEnablingEdition().displayString());
    }
  }
  
  /**
   * Returns null when IntelliShell is not available. The label comes from the caller, so the same
   * item serves different node kinds.
   */
  private org.eclipse.swt.widgets.MenuItem addIntelliShellItem(Menu menu, String text)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.INTELLISHELL)) return null;

    org.eclipse.swt.widgets.MenuItem intelliShellItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    intelliShellItem.setText(text);
    intelliShellItem.setImage(t3.utils.gui.icons.IconRegistry2.getImage(t3.utils.gui.icons.IconKey.IntelliShell));
    t3.utils.accel.ShortcutUtils.bind(intelliShellItem, t3.utils.accel.ActionIds.MAIN_MENU_FILE_OPEN_INTELLISHELL);
    intelliShellItem.addSelectionListener(new app.eldanex.gui.ConnectionTreeSelectionAdapter(this));
    return intelliShellItem;
  }
  
  /**
   * Same gating as the other tool items. The action id is shared with the file menu's value search
   * entry.
   */
  private void addValueSearchItem(Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.VALUE_SEARCH)) return;

    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setImage(t3.utils.gui.icons.IconRegistry2.getImage(t3.utils.gui.icons.IconKey.Search));
    nextItem.setText("Search in...");
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_FILE_OPEN_VALUESEARCH);
    nextItem.addSelectionListener(new app.eldanex.gui.UpdateTask(this));
    
    if(edition.equals("B") && !t3.utils.LicenseChecker.hasFeature(t3.utils.LicenseFeature.VALUE_SEARCH))
    {
      nextItem.setEnabled(false);
      nextItem.setToolTipText("This tool is available from Studio 3T " + t3.utils.LicenseFeature.VALUE_SEARCH.minimumEnablingEdition().displayString());
    }
  }
  
  private void addAddDatabaseItem(Menu menu)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("&Add Database...");
    nextItem.addSeparator();
    nextItem.addSelectionListener(new app.eldanex.gui.AddDatabaseAction(this));
  }
  
  /**
   * Bound to the connection tree's refresh action id, so the menu entry and the shortcut run the
   * same refresh.
   */
  private void addRefreshSelectedItemMenu(Menu menuConnection)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menuConnection, SWT.NONE);
    nextItem.setText("Refres&h Selected Item");
    nextItem.addSeparator();
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
    nextItem.addSelectionListener(new app.eldanex.gui.RefreshSelectedItemAction(this));
  }
  
  /**
   * Shares the collection copy action id with the single and multiple collection copy items.
   */
  private void addCopyAllCollectionsItem(Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) return;

    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("&Copy Collections");
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_COPY);
    nextItem.addSelectionListener(new app.eldanex.gui.CloseSelectionListener(this));
  }
  
  /**
   * The caller decides whether the item starts enabled, and the flag is applied before the
   * listener is attached.
   */
  private void addEnableableItem(final Menu menu, String text, boolean enabled)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText(text);
    nextItem.addSeparator();
    nextItem.setEnabled(enabled);
    nextItem.addSelectionListener(new app.eldanex.gui.ConnectionTreeAction(this));
  }

  /**
   * The item is still added for a locked selection, but disabled, so the entry stays in place and
   * cannot be run.
   */
  private void addCopyDatabaseItem(final Menu menu, app.eldanex.gui.MenuState ymd)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) return;

    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("Copy " + t3.utils.BinaryTypeNames.inflect("Database", !ymd.plural));
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_DATABASE_COPY_DATABASES);
    // A locked MenuState disables the item. Only the license check can remove it.
    nextItem.setEnabled(!ymd.locked);
    nextItem.addSelectionListener(new app.eldanex.gui.CopyDatabaseAction(this));
  }
  
  private void addCopyAllItem(Menu menu, app.eldanex.gui.MenuState ymd)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("&Copy All Collections/Views/Buckets");
    // Same lock rule as the database copy item: the item is shown but disabled while ymd.locked is
    // set.
    nextItem.setEnabled(!ymd.locked);
    nextItem.addSelectionListener(new app.eldanex.gui.CopyAllItemsAction(this));
  }
  
  /**
   * Also bound to the collection copy action id, so views and collections share one shortcut
   * entry.
   */
  private void addCopyViewsItem(Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) return;

    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("&Copy Views");
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_COLLECTION_COPY);
    nextItem.addSelectionListener(new app.eldanex.gui.CopyViewsAction(this));
  }
  
  /**
   * Shares the GridFS copy action id with the single-bucket copy item.
   */
  private void addCopyBucketsItem(Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("&Copy Bucket(s)");
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_GRIDFS_COPY);
    nextItem.addSelectionListener(new app.eldanex.gui.CopyBucketsAction(this));
  }
  
  /**
   * Shares the bucket-management gate with the drop-bucket item, so both appear or neither does.
   */
  private void addAddBucketItem(Menu menu)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.GRIDFS_BUCKET_MANAGEMENT)) return;
    
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("&Add Bucket...");
    nextItem.addSeparator();
    nextItem.addSelectionListener(new app.eldanex.gui.AddBucketAction(this));
  }
  
  /**
   * Builds the label by hand rather than through inflect, giving "Index" or "Indexes" according to
   * ymd.plural.
   */
  private void addDropIndexItem(Menu menu, app.eldanex.gui.MenuState ymd)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("&Drop " + (ymd.plural ? "Indexes" : "Index"));
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_INDEX_DROP);
    nextItem.addSeparator();
    nextItem.addSelectionListener(new app.eldanex.gui.OpenWindowSelectionListener(this));
  }
  
  /**
   * The label is fixed from ymd.visible when the menu is built. The action receives the same
   * MenuState, so it acts on the state the label showed.
   */
  private void addHideIndexItem(Menu menu, app.eldanex.gui.MenuState ymd)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    // A visible index offers Hide, and a hidden one offers Unhide.
    if(ymd.visible)
      nextItem.setText("&Hide Index");
    else
      nextItem.setText("&Unhide Index");
    nextItem.addSeparator();
    nextItem.addSelectionListener(new app.eldanex.gui.HideIndexAction(this, ymd));
  }
  
  /**
   * Returns the item so the caller can adjust it, for example to disable it.
   */
  private t3.utils.gui.ContextMenuItem addEditIndexItem(Menu menu)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("&Edit Index");
    nextItem.addSeparator();
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_INDEX_EDIT);
    nextItem.addSelectionListener(new app.eldanex.gui.EditIndexAction(this));

    return nextItem;
  }

  /**
   * Returns the item so the caller can adjust it, and its label comes from the caller.
   */
  private t3.utils.gui.ContextMenuItem addPlainItem(Menu menu, String text)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText(text);
    nextItem.addSeparator();
    nextItem.addSelectionListener(new app.eldanex.gui.PlainItemAction(this));

    return nextItem;
  }

  /**
   * The mnemonic sits on the noun here, because "&Copy" is not used in the label.
   */
  private void addCopyIndexItem(Menu menu, app.eldanex.gui.MenuState ymd)
  {
    if(!t3.utils.LicenseChecker.isAvailable(t3.utils.LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) return;

    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.NONE);
    nextItem.addSeparator();
    nextItem.setText("Copy " + (ymd.plural ? "&Indexes" : "&Index"));
    t3.utils.accel.ShortcutUtils.bind(nextItem, t3.utils.accel.ActionIds.MAIN_MENU_INDEX_COPY);
    nextItem.addSelectionListener(new app.eldanex.gui.CopyIndexAction(this));
  }
  
  private void addOpenDirectConnectionItem(Menu menu)
  {
    t3.utils.gui.ContextMenuItem nextItem = new t3.utils.gui.ContextMenuItem(menu, SWT.PUSH);
    nextItem.setText("Open Direct Connection");
    nextItem.addSeparator();
    nextItem.addSelectionListener(new app.eldanex.gui.OpenDirectConnectionAction(this));
  }
  
  /**
   * Selecting this item only triggers refreshFunctions(), and the listener is built from a lambda
   * instead of an action class.
   */
  private void addAddStoredFunctionItem(Menu menuObjectFolder) {
    final t3.utils.gui.ContextMenuItem addStoredFunctionItem = new t3.utils.gui.ContextMenuItem(menuObjectFolder, SWT.PUSH);
    addStoredFunctionItem.setText("&Add Stored Function");
    addStoredFunctionItem.addSeparator();
    addStoredFunctionItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> refreshFunctions()));
  }
}

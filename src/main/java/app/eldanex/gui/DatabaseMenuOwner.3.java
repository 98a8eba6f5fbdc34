package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import t3.utils.BinaryTypeNames;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.accel.ActionIds;
import t3.utils.accel.ShortcutUtils;
import app.utils.connman.ConnectionManagerUtil;
import t3.utils.gui.ContextMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.layout.TabLayoutData;
import t3.utils.mongousers.model.RoleSource;
import t3.utils.properties.AppSettings;
import t3.utils.ad.enums.ExperimentGroup;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.DatabaseViewNode;
import t3.utils.tree.ProcedureItem;
import t3.utils.tree.ReplicaTreeItem;
import t3.utils.tree.RoleNode;
import t3.utils.tree.TreeActionBase;
import t3.utils.tree.UserNode;
import t3.utils.tree.groups.ConnectionGroupNode;
import t3.utils.tree.groups.RoleGroupNode;
import t3.utils.tree.groups.StoredFunctionNode;

// Builds the database-tree context menus: decides, per selected node type, which menu entries
// to show and adds them to the menu.
public final class DatabaseMenuOwner extends TreeActionBase implements TabLayoutData {
  /**
   * Summary of the copied tree items. It decides whether paste entries are offered and enabled,
   * and it supplies their labels.
   */
  private SelectedItemsSummary clipboard = new SelectedItemsSummary();
  /**
   * Read once when the object is built, so a changed setting only reaches the menus of a new
   * instance. Compared with "B" to decide whether unlicensed tools appear disabled instead of
   * enabled.
   */
  private final String edition = AppSettings.getInstance().getSetting(ExperimentGroup.GlobalToolbar);

  public MenuState getConnectionMenuState() {
    MenuState state = new MenuState();
    List list = new ArrayList();
    Object[] os = getSelectionData();
    if (os != null && os.length != 0) {
      boolean sameConnection = allSameConnection(os);
      int allViews = 1;
      for (Object o : os) {
        if (o instanceof DatabaseViewNode) {
          list.add((DatabaseViewNode) o);
        } else {
          allViews = 0;
        }
      }
      // Returns an all-false state when none of the selected nodes is a view.
      if (list.isEmpty()) {
        return state;
      }
      int licenseInactive = !ConnectionManagerUtil.hasActiveLicense() ? 1 : 0;
      int notRestricted = !ConnectionChecks.isRestricted(list) ? 1 : 0;
      // The open-direct entries and the single-selection flag need exactly one view, nothing else
      // selected, all on one connection.
      state.openDirect = state.singleSelected = sameConnection && allViews != 0 && list.size() == 1;
      state.openDirectAlt = state.openDirect;
      // The primary entries also need the view to be writable and the selection not restricted by
      // ConnectionChecks.
      state.showPrimary = notRestricted != 0 && sameConnection && allViews != 0 && list.size() == 1
          && !((DatabaseViewNode) list.get(0)).isReadOnly();
      // Unlike the other flags, this ignores sameConnection and allViews. Because list holds only
      // the views, one view selected together with other node types still counts as a single view.
      state.showHidden = notRestricted != 0 && list.size() == 1 && !((DatabaseViewNode) list.get(0)).isHidden();
      state.showOptions = notRestricted != 0 && sameConnection && allViews != 0;
      state.showCopy = licenseInactive != 0 && allViews != 0;
      state.showPaste = licenseInactive != 0 && allViews != 0;
      state.isMultiple = list.size() > 1;
      // This runs after the flags are set, so one read-only view anywhere in the selection clears
      // options and paste for the whole selection, even when several views are chosen.
      for (DatabaseViewNode view : (List<DatabaseViewNode>)list) {
        if (view.isReadOnly()) {
          state.showOptions = false;
          state.showPaste = false;
          break;
        }
      }
      return state;
    }
    return state;
  }

  private void addConnectionMenuItems(Menu menu) {
    MenuState state = getConnectionMenuState();
    if (state.showCopy) {
      addCopyNameItem(menu, state);
    }
    if (state.showPaste) {
      addCopyIndexItem(menu, state);
      // Separates the copy entries from the drop and edit entries that may follow.
      MenuUtil.addSeparatorIfMissing(menu);
    }
    if (state.showOptions) {
      addDropIndexItem(menu, state);
    }
    if (state.showPrimary) {
      addEditIndexItem(menu);
      addHideIndexItem(menu, state);
    }
    // Ends the connection block with a separator after whichever entries were added.
    MenuUtil.addSeparatorIfMissing(menu);
  }

  public MenuState getCollectionMenuState2() {
    MenuState state = new MenuState();
    Object[] os = getSelectionData();
    if (os != null && os.length != 0) {
      boolean sameConnection = allSameConnection(os);
      int allCollections = 1;
      int allUserOwned = 1;
      for (Object o : os) {
        if (o instanceof CollectionNode) {
          CollectionNode node = (CollectionNode) o;
          // The flag stays 1 only while no selected collection is user-owned according to
          // ConnectionChecks.isUserOwned. Nodes of other types leave it unchanged, so a selection
          // without collections keeps it at 1.
          allUserOwned = allUserOwned != 0 && !ConnectionChecks.isUserOwned(node) ? 1 : 0;
        } else {
          allCollections = 0;
        }
      }
      state.isCollectionSelection = sameConnection && allCollections != 0;
      // True only when the clipboard holds indexes and none of the other listed kinds, so only
      // indexes can be pasted onto a collection.
      int onlyIndexes = !clipboard.hasMixedItems() && !clipboard.hasBuckets() && !clipboard.hasSystemCollections() &&
          !clipboard.hasViews() && !clipboard.hasCollections() && clipboard.hasIndexes() ? 1 : 0;
      // The outer check already excludes an empty selection, so os.length <= 1 here means exactly
      // one node.
      state.showPasteCollections = allUserOwned != 0 && os.length <= 1 && allCollections != 0 && onlyIndexes != 0;
      state.showAddIndex = allUserOwned != 0 && sameConnection && allCollections != 0 && os.length == 1;
      return state;
    }
    return state;
  }

  private void addCollectionMenuItems2(Menu menu) {
    MenuState state = getCollectionMenuState2();
    if (state.showAddIndex) {
      addPlainItem(menu, "Add Inde&x...");
    }
    if (state.showPasteCollections) {
      // The separator goes in before paste so it sits apart from Add Index when both are shown.
      MenuUtil.addSeparatorIfMissing(menu);
      addPasteCollectionsItem(menu);
    }
    if (state.isCollectionSelection) {
      MenuUtil.addSeparatorIfMissing(menu);
      addCollectionRefreshItem(menu);
    }
  }

  public MenuState getScriptMenuState() {
    MenuState state = new MenuState();
    Object[] os = getSelectionData();
    if (os != null && os.length != 0) {
      // A multi-selection gets no script entries at all.
      if (os.length > 1) {
        return state;
      }
      // Only a lone ReplicaTreeItem yields entries. Any other single node leaves every flag false.
      if (os[0] instanceof ReplicaTreeItem) {
        state.singleSelected = true;
        state.openDirect = true;
        state.showCopy = true;
      }
      return state;
    }
    return state;
  }

  private void addScriptMenuItems(Menu menu) {
    MenuState state = getScriptMenuState();
    if (state.singleSelected) {
      MenuItem item = addIntelliShellItem(menu, "Open Direct Inte&lliShell");
      // addIntelliShellItem can return null, and setDefaultItem is only called with a real item.
      if (item != null) {
        menu.setDefaultItem(item);
      }
    }
    if (state.openDirect) {
      addOpenDirectConnectionItem(menu);
      MenuUtil.addSeparatorIfMissing(menu);
    }
    if (state.showCopy) {
      addCopyNameItem(menu, state);
      MenuUtil.addSeparatorIfMissing(menu);
    }
  }

  public MenuState getFunctionMenuState() {
    MenuState state = new MenuState();
    Object[] os = getSelectionData();
    if (os != null && os.length != 0) {
      List list = new ArrayList();
      int allFunctions = 1;
      for (Object o : os) {
        if (o instanceof StoredFunctionNode) {
          list.add((StoredFunctionNode) o);
        } else {
          allFunctions = 0;
        }
      }
      // Returns an all-false state when none of the selected nodes is a stored-function node.
      if (list.isEmpty()) {
        return state;
      }
      // All four flags share one rule: exactly one stored-function node and nothing else selected.
      state.showEdit = list.size() == 1 && allFunctions != 0;
      state.showEditFunctions = list.size() == 1 && allFunctions != 0;
      state.showRefresh = list.size() == 1 && allFunctions != 0;
      state.showServerInfo = list.size() == 1 && allFunctions != 0;
      return state;
    }
    return state;
  }

  private void addFunctionMenuItems(Menu menu) {
    MenuState state = getFunctionMenuState();
    if (state.showEditFunctions) {
      addSimpleItem(menu, "Edit Stored &Functions");
    }
    if (state.showEdit) {
      addAddStoredFunctionItem(menu);
    }
    if (state.showServerInfo) {
      MenuUtil.addSeparatorIfMissing(menu);
      addServerInfoItems(menu);
    }
    if (state.showRefresh) {
      MenuUtil.addSeparatorIfMissing(menu);
      addRefreshItem(menu);
    }
  }

  public MenuState getDocumentMenuState() {
    MenuState state = new MenuState();
    Object[] os = getSelectionData();
    if (os != null && os.length != 0) {
      List list = new ArrayList();
      boolean allProcedures = true;
      for (Object o : os) {
        if (o instanceof ProcedureItem) {
          list.add((ProcedureItem) o);
        } else {
          allProcedures = false;
        }
      }
      if (list.isEmpty()) {
        return state;
      }
      // Checked over the whole selection, not just the procedures, so a node from another
      // connection or schema hides the options entry.
      int sameSchema = allSameConnection(os) && allSameSchema(os) ? 1 : 0;
      state.isMultiple = list.size() > 1;
      // Edit is offered for any number of procedures, as long as nothing else is selected.
      state.showPrimary = allProcedures;
      state.showRename = list.size() == 1 && allProcedures;
      state.showOptions = sameSchema != 0 && allProcedures;
      state.showServerInfo = list.size() == 1 && allProcedures;
      return state;
    }
    return state;
  }

  private void addDocumentMenuItems(Menu menu) {
    MenuState state = getDocumentMenuState();
    if (state.showPrimary) {
      ContextMenuItem item = addEditFunctionItem(menu, state);
      // 13 is the Enter key
      item.setAccelerator(13);
      menu.setDefaultItem(item);
    }
    if (state.showRename) {
      addRenameFunctionItem(menu);
    }
    if (state.showOptions) {
      addRemoveFunctionItem(menu, state);
    }
    if (state.showServerInfo) {
      MenuUtil.addSeparatorIfMissing(menu);
      addServerInfoItems(menu);
    }
  }

  public MenuState getUserMenuState() {
    MenuState state = new MenuState();
    Object[] os = getSelectionData();
    if (os != null && os.length != 0) {
      List list = new ArrayList();
      int allUsers = 1;
      for (Object o : os) {
        if (o instanceof ConnectionGroupNode) {
          list.add((ConnectionGroupNode) o);
        } else {
          allUsers = 0;
        }
      }
      if (list.isEmpty()) {
        return state;
      }
      // Every flag uses the same rule: exactly one connection group node and nothing else
      // selected.
      state.showEdit = list.size() == 1 && allUsers != 0;
      state.showManageUsers = list.size() == 1 && allUsers != 0;
      state.showRefresh = list.size() == 1 && allUsers != 0;
      state.showServerInfo = list.size() == 1 && allUsers != 0;
      return state;
    }
    return state;
  }

  private void addUserMenuItems(Menu menu) {
    MenuState state = getUserMenuState();
    if (state.showManageUsers) {
      addManageUsersItem(menu);
    }
    if (state.showEdit) {
      addAddUserItem(menu);
    }
    if (state.showServerInfo) {
      MenuUtil.addSeparatorIfMissing(menu);
      addServerInfoItems(menu);
    }
    if (state.showRefresh) {
      MenuUtil.addSeparatorIfMissing(menu);
      addRefreshItem(menu);
    }
  }

  public MenuState getIndexMenuState() {
    MenuState state = new MenuState();
    Object[] os = getSelectionData();
    if (os != null && os.length != 0) {
      List list = new ArrayList();
      int allUsers = 1;
      for (Object o : os) {
        if (o instanceof UserNode) {
          list.add((UserNode) o);
        } else {
          allUsers = 0;
        }
      }
      if (list.isEmpty()) {
        return state;
      }
      int sameSchema = allSameConnection(os) && allSameSchema(os) ? 1 : 0;
      state.isMultiple = list.size() > 1;
      // Managing and removing users work on several users at once, but only within one connection
      // and schema. Editing needs exactly one user.
      state.showManageUsers = sameSchema != 0 && allUsers != 0;
      state.showPrimary = !state.isMultiple && allUsers != 0;
      state.showOptions = sameSchema != 0 && allUsers != 0;
      state.showServerInfo = list.size() == 1 && allUsers != 0;
      return state;
    }
    return state;
  }

  private void addIndexMenuItems(Menu menu) {
    MenuState state = getIndexMenuState();
    if (state.showManageUsers) {
      ContextMenuItem item = addShowUserItem(menu, state);
      if (item != null) {
        // 13 is the Enter key
        item.setAccelerator(13);
        menu.setDefaultItem(item);
      }
    }
    if (state.showPrimary) {
      addEditUserItem(menu);
    }
    if (state.showOptions) {
      addRemoveUserItem(menu, state);
    }
    if (state.showServerInfo) {
      MenuUtil.addSeparatorIfMissing(menu);
      addServerInfoItems(menu);
    }
  }

  public MenuState getRoleMenuState() {
    MenuState state = new MenuState();
    Object[] os = getSelectionData();
    if (os != null && os.length != 0) {
      List list = new ArrayList();
      int allRoleGroups = 1;
      for (Object o : os) {
        if (o instanceof RoleGroupNode) {
          list.add((RoleGroupNode) o);
        } else {
          allRoleGroups = 0;
        }
      }
      if (list.isEmpty()) {
        return state;
      }
      // Every flag uses the same rule: exactly one role group node and nothing else selected.
      state.showEdit = list.size() == 1 && allRoleGroups != 0;
      state.showManageRoles = list.size() == 1 && allRoleGroups != 0;
      state.showRefresh = list.size() == 1 && allRoleGroups != 0;
      state.showServerInfo = list.size() == 1 && allRoleGroups != 0;
      return state;
    }
    return state;
  }

  private void addRoleMenuItems(Menu menu) {
    MenuState state = getRoleMenuState();
    if (state.showManageRoles) {
      addManageRolesItem(menu, "&Manage Roles", true);
    }
    if (state.showEdit) {
      addAddRoleItem(menu);
    }
    if (state.showServerInfo) {
      MenuUtil.addSeparatorIfMissing(menu);
      addServerInfoItems(menu);
    }
    if (state.showRefresh) {
      MenuUtil.addSeparatorIfMissing(menu);
      addRefreshItem(menu);
    }
  }

  public MenuState getDatabaseMenuState() {
    MenuState state = new MenuState();
    Object[] os = getSelectionData();
    if (os != null && os.length != 0) {
      List list = new ArrayList();
      int allRoles = 1;
      int hasBuiltin = 0;
      for (Object o : os) {
        if (o instanceof RoleNode) {
          list.add((RoleNode) o);
          // Built-in roles are tracked because a single one blocks the remove entry below.
          if (((RoleNode)o).getRoleSource().getKind() == RoleSource.BUILTIN) {
            hasBuiltin = 1;
          }
        } else {
          allRoles = 0;
        }
      }
      if (list.isEmpty()) {
        return state;
      }
      int sameSchema = allSameConnection(os) && allSameSchema(os) ? 1 : 0;
      state.isMultiple = list.size() > 1;
      // Showing roles works for several roles at once, but only within one connection and schema.
      // Editing needs exactly one role.
      state.showManageRoles = sameSchema != 0 && allRoles != 0;
      state.showPrimary = !state.isMultiple && allRoles != 0;
      // Removal is offered for several roles in one schema, but one built-in role anywhere in the
      // selection hides it for all of them.
      state.showOptions = sameSchema != 0 && allRoles != 0 && hasBuiltin == 0;
      state.showServerInfo = list.size() == 1 && allRoles != 0;
      return state;
    }
    return state;
  }

  private void addDatabaseMenuItems(Menu menu) {
    MenuState state = getDatabaseMenuState();
    if (state.showManageRoles) {
      ContextMenuItem item = addShowRoleItem(menu, state);
      if (item != null) {
        // 13 is the Enter key
        item.setAccelerator(13);
        menu.setDefaultItem(item);
      }
    }
    if (state.showPrimary) {
      addEditRoleItem(menu);
    }
    if (state.showOptions) {
      addRemoveRoleItem(menu, state);
    }
    if (state.showServerInfo) {
      MenuUtil.addSeparatorIfMissing(menu);
      addServerInfoItems(menu);
    }
  }

  private void addRefreshItem(Menu menu) {
    ContextMenuItem item = new ContextMenuItem(menu, 0);
    item.setText("Refres&h Selected Item");
    item.initialize();
    ShortcutUtils.setMenuAccelerator(item, ActionIds.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
    item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> refreshSelectedItem()));
  }

  private void addCompareToItem(Menu menu) {
    if (!LicenseChecker.isAvailable(LicenseFeature.COMPARE_AND_SYNC)) {
      return;
    }
    // The entry is added without initialize(), unlike most entries here, so only the text, icon
    // and listener set below apply.
    ContextMenuItem item = new ContextMenuItem(menu, 8);
    item.setText("Co&mpare To...");
    item.setImage(IconRegistry2.getIcon(IconKey.DCS));
    item.addSelectionListener(new CompareToListener(this));
    // Two separate license checks apply. isAvailable decides whether the entry is added at all.
    // hasFeature matters only in edition "B", where a missing feature leaves the entry visible but
    // disabled, with a tooltip naming the lowest edition that unlocks it.
    if (edition.equals("B") &&
        !LicenseChecker.hasFeature(LicenseFeature.COMPARE_AND_SYNC)) {
      item.setEnabled(false);
      item.setToolTipText("This tool is available from Studio 3T " +
          LicenseFeature.COMPARE_AND_SYNC.minimumEnablingEdition().displayString());
    }
  }

  private void addCurrentOperationsItem(Menu menu, boolean enabled) {
    if (!LicenseChecker.isAvailable(LicenseFeature.CURRENT_OPERATIONS)) {
      return;
    }
    ContextMenuItem item = new ContextMenuItem(menu, 8);
    item.setText("Current &Operations");
    item.initialize();
    item.setEnabled(enabled);
    item.addSelectionListener(new ActionVwAction(this));
  }

  private void addCollectionStatisticsItem(Menu menu, boolean enabled) {
    if (!LicenseChecker.isAvailable(LicenseFeature.COLLECTION_STATISTICS)) {
      return;
    }
    ContextMenuItem item = new ContextMenuItem(menu, 8);
    item.setText("Collection S&tatistics");
    item.initialize();
    item.setEnabled(enabled);
    item.addSelectionListener(new CollectionStatisticsListener(this));
  }

  private void addQueryProfilerItem(Menu menu, Runnable runnable) {
    if (!LicenseChecker.isAvailable(LicenseFeature.QUERY_PROFILER)) {
      return;
    }
    ContextMenuItem item = new ContextMenuItem(menu, 8);
    item.setText("Query Profiler");
    item.setImage(IconRegistry2.getIcon(IconKey.QueryProfiler));
    item.addSelectionListener(new QueryProfilerListener(this, runnable));
  }

  private void addDatabaseStatisticsItem(Menu menu, boolean enabled) {
    if (!LicenseChecker.isAvailable(LicenseFeature.DATABASE_STATISTICS)) {
      return;
    }
    ContextMenuItem item = new ContextMenuItem(menu, 8);
    item.setText("D&B Statistics");
    item.initialize();
    item.setEnabled(enabled);
    item.addSelectionListener(new PpMenuAction(this));
  }

  private void addStoredFunctionsItem(Menu menu, boolean enabled) {
    // There is no license check here. The entry is always added, and enabled according to the
    // argument.
    ContextMenuItem item = new ContextMenuItem(menu, 8);
    item.initialize();
    item.setText("Add / Edit Stored Functions");
    item.addSelectionListener(new StoredFunctionsListener(this));
    item.setEnabled(enabled);
  }

  private void addManageRolesItem(Menu menu, String label, boolean enabled) {
    if (!LicenseChecker.isAvailable(LicenseFeature.ROLES_TAB)) {
      return;
    }
    ContextMenuItem item = new ContextMenuItem(menu, 8);
    item.initialize();
    item.setText(label);
    item.setEnabled(enabled);
    item.addSelectionListener(new PkMenuAction(this));
  }

  private void addManageUsersItem(Menu menu) {
    if (!LicenseChecker.isAvailable(LicenseFeature.USERS_TAB)) {
      return;
    }
    ContextMenuItem item = new ContextMenuItem(menu, 8);
    item.initialize();
    item.setText("Manage &Users");
    item.addSelectionListener(new ManageUsersListener(this));
  }

  private void addGridFsBucketItem(Menu menu, boolean enabled) {
    if (!LicenseChecker.isAvailable(LicenseFeature.GRIDFS_BUCKET_MANAGEMENT)) {
      return;
    }
    ContextMenuItem item = new ContextMenuItem(menu, 8);

    item.initialize();
    item.setText("Add GridFS &Bucket...");
    item.setEnabled(enabled);
    item.addSelectionListener(new ShowStatusSelectionListener(this));
  }

  private void addCreateViewItem(Menu menu, String label, boolean enabled) {
    if (!LicenseChecker.isAvailable(LicenseFeature.AGGREGATION_EDITOR)) {
      return;
    }
    ContextMenuItem item = new ContextMenuItem(menu, 8);
    item.setImage(IconRegistry2.getIcon(IconKey.ViewAdd));
    item.setText(label);
    item.setEnabled(enabled);
    item.addSelectionListener(new ToolActionListener2(this));
  }

  private void addDropDatabaseItem(Menu menu, MenuState state) {
    ContextMenuItem item = new ContextMenuItem(menu, 8);

    item.initialize();
    // formatName receives true for a single selection, so the label follows the selection count.
    // The entry stays in the menu but is disabled when dropDisabled is set.
    item.setText("&Drop " + BinaryTypeNames.formatName("Database", !state.isMultiple));
    item.setEnabled(!state.dropDisabled);
    ShortcutUtils.setMenuAccelerator(item, ActionIds.MAIN_MENU_DATABASE_DROP);
    item.addSelectionListener(new DropDatabaseSelectionAdapter(this));
  }

  private void addLabeledActionItem(Menu menu, String label, boolean enabled) {
    ContextMenuItem item = new ContextMenuItem(menu, 0);
    item.initialize();
    item.setText(label);
    item.setEnabled(enabled);
    item.addSelectionListener(new LabeledActionListener(this));
  }

  private void addRefreshSelectionItem(Menu menu, String label) {
    ContextMenuItem item = new ContextMenuItem(menu, 0);

    item.initialize();
    item.setText(label);
    item.addSelectionListener(new RefreshSelectionListener(this));
  }

  private void addPasteCollectionsItem(Menu menu) {
    if (!LicenseChecker.isAvailable(LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) {
      return;
    }
    ContextMenuItem item = new ContextMenuItem(menu, 0);
    item.initialize();
    item.setText("&Paste " + clipboard.toString());
    ShortcutUtils.setMenuAccelerator(item, ActionIds.MAIN_MENU_DATABASE_PASTE_COLLECTIONS);
    // The entry is still added when the clipboard is empty, only disabled. Its label comes from
    // the clipboard summary.
    item.setEnabled(!clipboard.isEmpty());
    item.addSelectionListener(new ActionSelectionAdapter(this));
  }

  private void addPasteDatabasesItem(Menu menu) {
    if (!LicenseChecker.isAvailable(LicenseFeature.COPY_CONNECTION_TREE_ITEMS)) {
      return;
    }
    ContextMenuItem item = new ContextMenuItem(menu, 0);
    item.initialize();
    // The label is singular only when exactly one item is on the clipboard.
    item.setText("&Paste " + BinaryTypeNames.formatName("Database", clipboard.mixedItems.size() == 1));
    ShortcutUtils.setMenuAccelerator(item, ActionIds.MAIN_MENU_DATABASE_PASTE_DATABASES);
    item.addSelectionListener(new PasteDatabasesListener(this));
  }

  private void addCopyNameItem(Menu menu, MenuState state) {
    ContextMenuItem item = new ContextMenuItem(menu, 0);
    item.initialize();
    item.setText("Cop&y " + BinaryTypeNames.formatName("Name", !state.isMultiple));
    ShortcutUtils.setMenuAccelerator(item, ActionIds.CONNECTION_TREE_COPY_NAME);
    item.addSelectionListener(new CopyNameListener(this));
  }

  private void addExportUriItem(Menu menu) {
    ContextMenuItem item = new ContextMenuItem(menu, 0);

    item.initialize();
    item.setText("Export URI...");
    item.addSelectionListener(new ExportUriListener(this));
  }

  private void addRunnableItem(Menu menu, String label, Runnable runnable) {
    ContextMenuItem item = new ContextMenuItem(menu, 0);
    item.initialize();
    item.setText(label);
    item.addSelectionListener(new RunnableSelectionAdapter(this, runnable));
  }

  private ContextMenuItem addOpenSqlItem(Menu menu) {
    if (!LicenseChecker.isAvailable(LicenseFeature.SQL_QUERY)) {
      // Returns null when the SQL feature is unavailable, so callers must check before using the
      // item.
      return null;
    }
    ContextMenuItem item = new ContextMenuItem(menu, 0);
    item.setText("Open SQL");
    item.setImage(IconRegistry2.getIcon(IconKey.SQLQuery));
    ShortcutUtils.setMenuAccelerator(item, ActionIds.MAIN_MENU_FILE_OPEN_SQL);
    item.addSelectionListener(new ConnectionTreeSelector(this));
    if (edition.equals("B") &&
        !LicenseChecker.hasFeature(LicenseFeature.SQL_QUERY)) {
      item.setEnabled(false);
      item.setToolTipText("This tool is available from Studio 3T " +
          LicenseFeature.SQL_QUERY.minimumEnablingEdition().displayString());
    }
    return item;
  }

  /**
   * Same label and shortcut as addRefreshItem and addCollectionRefreshItem, with only the listener
   * differing. The three must keep the same action id so the shortcut matches whichever entry is
   * shown.
   */
  private void addTreeRefreshItem(Menu menu) {
    ContextMenuItem item = new ContextMenuItem(menu, 0);
    item.setText("Refres&h Selected Item");
    item.initialize();
    ShortcutUtils.setMenuAccelerator(item, ActionIds.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
    item.addSelectionListener(new ActionSelectionListener(this));
  }

  private void addCollectionRefreshItem(Menu menu) {
    ContextMenuItem item = new ContextMenuItem(menu, 0);
    item.setText("Refres&h Selected Item");
    item.initialize();
    ShortcutUtils.setMenuAccelerator(item, ActionIds.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
    item.addSelectionListener(new DelegateSelectionListener(this));
  }

}

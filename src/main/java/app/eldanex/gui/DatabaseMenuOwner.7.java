package app.eldanex.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public final class DatabaseMenuOwner extends t3.utils.tree.TreeActionBase implements t3.utils.layout.TabLayoutData {
	 
	final AppWindow appWindow;
	private SelectedItemsSummary clipboard = new SelectedItemsSummary();

	private void removeFunctions() {
		Object[] selectedItems = getSelectionData();
		if (selectedItems == null || selectedItems.length == 0) {
			return;
		}
		
		List<t3.utils.tree.ProcedureItem> functions = Arrays.stream(selectedItems)
				.map(o -> (t3.utils.tree.ProcedureItem)o).collect(Collectors.toList());
		List<String> functionNames = functions.stream()
				.map(t3.utils.tree.ChangeEvent::getName)
				.collect(Collectors.toList());
		// The connection and database of the first selected item are used for the whole selection,
		// so every selected item must be a ProcedureItem under the same FunctionGroupNode.
		t3.utils.tree.groups.FunctionGroupNode groupNode = (t3.utils.tree.groups.FunctionGroupNode) functions.get(0).getParent();
				
		String nameList = t3.eldanex.gui.storedfunctions.FunctionDialogs.formatList(functionNames);
		if (!t3.eldanex.gui.storedfunctions.FunctionDialogs.confirmRemove(AppWindow.getShell(), nameList)) {
			return;
		}
		
		appWindow.getConnectionApp().getFunctionService().removeFunctions(groupNode.getConnection(), groupNode.getDatabaseName(), functionNames, 
				() -> {appWindow.removeColumns(groupNode.getConnection(), groupNode.getDatabaseName(), functionNames);},
				(Throwable ex) -> {
					t3.utils.gui.dialogs.MessageDialogs.showError(AppWindow.getShell(), "Remove functions", 
							"Failed to remove function(s).", ex);
				});
	}

	private void editFunction() {
		Object[] selectedItems = getSelectionData();
		if (selectedItems == null || selectedItems.length != 1) {
			return;
		}
		
		// Needs exactly one selected item, and it must be a ConnectionGroupNode. The UserDialog
		// opens with true, and on OK the resulting user is added through addValue.
		t3.utils.tree.groups.ConnectionGroupNode node = (t3.utils.tree.groups.ConnectionGroupNode) selectedItems[0];
		
		t3.eldanex.gui.useraccess.UserDialog userDialog = new t3.eldanex.gui.useraccess.UserDialog(AppWindow.getShell(), true, 
				appWindow.getConnectionApp().getUserService());
		userDialog.setTarget(node.getConnection(), node.getDatabaseName());
		int exitCode = userDialog.open();
		if (exitCode == Dialog.OK) {
			appWindow.addValue(node.getConnection(), node.getDatabaseName(), userDialog.getUser());
		}
	}

	private void editUserPrivileges() {
		Object[] selectedItems = getSelectionData();
		if (selectedItems == null || selectedItems.length != 1) {
			return;
		}
		
		t3.utils.tree.UserNode node = (t3.utils.tree.UserNode) selectedItems[0];
		
		t3.eldanex.gui.useraccess.UserDialog userDialog = new t3.eldanex.gui.useraccess.UserDialog(AppWindow.getShell(), false, 
				appWindow.getConnectionApp().getUserService());
		userDialog.setTarget(node.getConnection(), node.getDatabaseName());
		// The dialog is given node.getUser().copy(). On OK the entry keyed by node.getName() is
		// upserted with the dialog's user.
		userDialog.setUser(node.getUser().copy());
		int exitCode = userDialog.open();
		if (exitCode == Dialog.OK) {
			appWindow.upsertValue(node.getConnection(), node.getDatabaseName(), node.getName(), userDialog.getUser());
		}
	}

	private void dropUsers() {
		Object[] selectedItems = getSelectionData();
		if (selectedItems == null || selectedItems.length == 0) {
			return;
		}
		
		List<t3.utils.tree.UserNode> nodes = Arrays.stream(selectedItems)
				.map(o -> (t3.utils.tree.UserNode)o).collect(Collectors.toList());
		List<t3.utils.mongousers.model.MongoUser> users = nodes.stream().map(t3.utils.tree.UserNode::getUser)
				.collect(Collectors.toList());
		
		String message = null;
		if (users.size() == 1) {
			message = "Drop user \"" + users.get(0).getName() + "\"?";
		} else {
			// One user is named in quotes; three users give "Drop 3 users?".
			message = "Drop " + users.size() + " users?";
		}
		boolean confirmed = t3.utils.gui.dialogs.MessageDialogs.confirm(AppWindow.getShell(), "Drop User", message);
		if (!confirmed) {
			return;
		}
		
		Display display = AppWindow.getShell().getDisplay();
		// All users are dropped against the parent group of the first node, so the selection is
		// expected to share one ConnectionGroupNode.
		t3.utils.tree.groups.ConnectionGroupNode groupNode = (t3.utils.tree.groups.ConnectionGroupNode) nodes.get(0).getParent();
		// display::asyncExec is passed as the last argument, so whatever the service runs through
		// it executes on the SWT UI thread, where dialogs and tree updates are allowed.
		appWindow.getConnectionApp().getUserService().dropUsers(groupNode.getConnection(), groupNode.getDatabaseName(), users, of->{
			appWindow.onUsersDropped(groupNode.getConnection(), groupNode.getDatabaseName(), 
					users.stream()
					.map(t3.utils.mongousers.model.MongoUser::getName).collect(Collectors.toList()));
		}, (of, ou, ex)->{
			appWindow.onUsersDropped(groupNode.getConnection(), groupNode.getDatabaseName(), 
					users.stream()
					.map(t3.utils.mongousers.model.MongoUser::getName).collect(Collectors.toList()));
			String uname = "";
			if (ou != null) {
				uname = ou.getName();
			}
			t3.utils.gui.dialogs.MessageDialogs.showError(AppWindow.getShell(), "Drop Users", 
					"Failed to drop user \"" + uname + "\"",
					ex);
		}, display::asyncExec);
	}

	private void addUserRole() {
		Object[] selectedItems = getSelectionData();
		if (selectedItems == null || selectedItems.length != 1) {
			return;
		}
		
		t3.utils.tree.groups.RoleGroupNode node = (t3.utils.tree.groups.RoleGroupNode) selectedItems[0];

		t3.eldanex.gui.useraccess.roles.RoleDialog roleDialog = new t3.eldanex.gui.useraccess.roles.RoleDialog(AppWindow.getShell(), 
				appWindow.getConnectionApp().getUserService(),
				t3.eldanex.gui.useraccess.roles.EditMode.ADD_NEW_2_6);
		roleDialog.setConnection(node.getConnection());
		// A new role starts with an empty name in the group's database and is marked as
		// USER-sourced before the dialog opens.
		t3.utils.mongousers.model.MongoRole role = new t3.utils.mongousers.model.MongoRole("", node.getDatabaseName());
		role.setSource(t3.utils.mongousers.model.RoleSource.USER);
		roleDialog.setRole(role);
		int exitCode = roleDialog.open();
		if (exitCode == Dialog.OK) {
			appWindow.addRelation(node.getConnection(), node.getDatabaseName(),roleDialog.getRole());
		}
	}

	private void editRole() {
		Object[] selectedItems = getSelectionData();
		if (selectedItems == null || selectedItems.length != 1) {
			return;
		}
		t3.utils.tree.RoleNode node = (t3.utils.tree.RoleNode) selectedItems[0];
		
		t3.utils.mongousers.model.MongoRole role = node.getRole();
		t3.eldanex.gui.useraccess.roles.EditMode mode;
		// Only USER-sourced roles open in edit mode. Any other role is view-only, and its dialog
		// result is discarded even on OK.
		if (role.getSource().equals(t3.utils.mongousers.model.RoleSource.USER)) {
			mode = t3.eldanex.gui.useraccess.roles.EditMode.EDIT_2_6;
		} else {
			mode = t3.eldanex.gui.useraccess.roles.EditMode.VIEW_2_6;
		}
		
		t3.eldanex.gui.useraccess.roles.RoleDialog roleDialog = new t3.eldanex.gui.useraccess.roles.RoleDialog(
				AppWindow.getShell(), appWindow.getConnectionApp().getUserService(), mode);
		roleDialog.setConnection(node.getConnection());
		roleDialog.setRole(role);
		int exitCode = roleDialog.open();
		if (exitCode == Dialog.OK && mode != t3.eldanex.gui.useraccess.roles.EditMode.VIEW_2_6) {
			appWindow.updateDocument(node.getConnection(), node.getDatabaseName(), roleDialog.getRole());
		}
	}

	private void removeRoles() {
		Object[] selectedItems = getSelectionData();
		if (selectedItems == null || selectedItems.length == 0) {
			return;
		}
		
		List<t3.utils.tree.RoleNode> nodes = Arrays.stream(selectedItems)
				.map(o -> (t3.utils.tree.RoleNode)o).collect(Collectors.toList());
		List<t3.utils.mongousers.model.MongoRole> roles = nodes.stream()
				.map(t3.utils.tree.RoleNode::getRole).collect(Collectors.toList());
		
		String message = null;
		if (roles.size() == 1) {
			message = "Remove role \"" + roles.get(0).getName() + "\"?";
		} else {
			message = "Remove " + roles.size() + " roles?";
		}
		boolean confirmed = t3.utils.gui.dialogs.MessageDialogs.confirm(AppWindow.getShell(), "Remove Roles", message);
		if (!confirmed) {
			return;
		}
		
		Display display = AppWindow.getShell().getDisplay();
		t3.utils.tree.groups.RoleGroupNode groupNode = (t3.utils.tree.groups.RoleGroupNode) nodes.get(0).getParent();
		appWindow.getConnectionApp().getUserService().removeRoles(groupNode.getConnection(), roles, removed->{
			appWindow.onRolesRemoved(groupNode.getConnection(), groupNode.getDatabaseName(), 
					removed.stream()
					.map(t3.utils.mongousers.model.MongoRole::getName).collect(Collectors.toList()));
		}, (roleList, or, ex)->{
			appWindow.onRolesRemoved(groupNode.getConnection(), groupNode.getDatabaseName(), 
					roleList.stream()
					.map(t3.utils.mongousers.model.MongoRole::getName).collect(Collectors.toList()));
			t3.utils.gui.dialogs.MessageDialogs.showError(AppWindow.getShell(), "Remove Roles", 
					"Failed to remove role \"" + 
					(or != null?or.getName():"") + "\"",
					ex);
		}, display::asyncExec);
	}

	final void includeSelectedItem() {
		Object item = getSelectedObject();
		if (!(item instanceof t3.utils.tree.ConnectionNode2)) {
			return;
		}
		
		t3.utils.tree.ConnectionNode2 node = (t3.utils.tree.ConnectionNode2) item;
		node.setIncluded(true);
		
		// The first top-level tree item is taken to be the ConnectionList root.
		TreeItem rootItem = tree.getItem(0);
		t3.utils.tree.ConnectionList rootNode = (t3.utils.tree.ConnectionList) rootItem.getData();
		t3.utils.tree.ConnectionNode aq = node.getConnectionNode();
		if (aq==null) {
			return;
		}
		
		t3.utils.tree.ConnectionRef cr = null;
		// Refs are matched with equals on the connection node, so at most one ref per connection
		// node is reused before a new one is made.
		for (t3.utils.tree.ConnectionRef cRef : rootNode.getRefs()) {
			if (cRef.getConnectionNode().equals(aq)) {
				cr = cRef;
				break;
			}
		}
		
		if (cr == null) {
			cr = new t3.utils.tree.ConnectionRef(rootNode, aq);
		}
		cr.addNode(node);
		
		// Both the root and the connection node are refreshed, because the node now shows up under
		// both.
		treeViewer.refresh(rootNode, true);
		treeViewer.update(rootNode, null);
		treeViewer.refresh(aq, true);
		treeViewer.update(aq, null);
	}

	final void excludeSelectedItem() {
		Object item = getSelectedObject();
		if (!(item instanceof t3.utils.tree.ConnectionNode2)) {
			return;
		}
		
		t3.utils.tree.ConnectionNode2 node = (t3.utils.tree.ConnectionNode2) item;
		// The included flag is cleared even when the node has no connection node or no matching
		// ref.
		node.setIncluded(false);
		
		TreeItem rootItem = tree.getItem(0);
		t3.utils.tree.ConnectionList rootNode = (t3.utils.tree.ConnectionList) rootItem.getData();
		t3.utils.tree.ConnectionNode aq = node.getConnectionNode();
		if (aq==null) {
			return;
		}
		
		t3.utils.tree.ConnectionRef cr = null;
		for (t3.utils.tree.ConnectionRef cRef : rootNode.getRefs()) {
			if (cRef.getConnectionNode().equals(aq)) {
				cr = cRef;
				break;
			}
		}
		if (cr == null) {
			return;
		}
		
		cr.removeNode(node);
		// A ref left without nodes is removed, so the root does not keep an empty entry.
		if (cr.getNodes().isEmpty()) {
			rootNode.removeRef(cr);
		}
		
		treeViewer.refresh(rootNode, true);
		treeViewer.update(rootNode, null);
		treeViewer.refresh(aq, true);
		treeViewer.update(aq, null);
	}

	final void editAlias(boolean update) {
		// Check license
		if (!t3.utils.LicenseChecker.checkFeature(AppWindow.getShell(), 
				t3.utils.LicenseFeature.ITEM_ALIAS)) {
			return;
		}
		
		Object item = getSelectedObject();
		if (!(item instanceof t3.utils.tree.ConnectionNode2)) {
			return;
		}
		
		t3.utils.tree.ConnectionNode2 node = (t3.utils.tree.ConnectionNode2) item;

		String pattern = "%s Alias for %s. Aliases are only saved locally.";
		String title = update ? "Edit Alias" 
				: "Add Alias";
		String message;
		if (update) {
			message = String.format(pattern, "Edit the", node.getName());
		} else {
			message = String.format(pattern, "Add an", node.getName());
		}
		
		InputDialog dlg = new AliasDialog(
				this, AppWindow.getShell(), 
				title, message, 
				node);
		if (dlg.open() != Dialog.OK) {
			return;
		}
		
		// The alias is trimmed before it is stored, so "  x " is stored as "x".
		String newName = dlg.getValue().trim();
		node.setAlias(newName);
		updateItem(node);
	}

	final void removeAlias() {
		// Check license
		if (!t3.utils.LicenseChecker.checkFeature(AppWindow.getShell(), 
				t3.utils.LicenseFeature.ITEM_ALIAS)) {
			return;
		}
		
		Object item = getSelectedObject();
		if (!(item instanceof t3.utils.tree.ConnectionNode2)) {
			return;
		}
		
		t3.utils.tree.ConnectionNode2 node = (t3.utils.tree.ConnectionNode2) item;
		node.removeAlias();
		updateItem(node);
	}

	private void updateItem(
			t3.utils.tree.ConnectionNode2 node) {
		notifyNodeChanged(node);
		
		// Open views are closed for the database that the renamed node belongs to; for a database
		// node that is the node's own name.
		if (node instanceof t3.utils.tree.CollectionInfo) {
			t3.utils.tree.CollectionInfo collNode = (t3.utils.tree.CollectionInfo) node;
			closeViewsFor(node.getConnection(), collNode.getDatabase().getName());
		} else if (node instanceof t3.utils.tree.DatabaseNode) {
			t3.utils.tree.DatabaseNode dbNode = (t3.utils.tree.DatabaseNode) node;
			closeViewsFor(node.getConnection(), dbNode.getName());
		}
		treeViewer.refresh(node, true);
		treeViewer.update(node, null);
		// The full refresh follows the per-node refresh, so labels elsewhere in the tree pick up
		// the change as well.
		treeViewer.refresh();
	}

	final void editNote(boolean update) {
		// Check license
		if (!t3.utils.LicenseChecker.checkFeature(AppWindow.getShell(), 
				t3.utils.LicenseFeature.ITEM_ANNOTATIONS)) {
			return;
		}
		
		Object item = getSelectedObject();
		if (!(item instanceof t3.utils.tree.ConnectionNode2)) {
			return;
		}
		
		t3.utils.tree.ConnectionNode2 node = (t3.utils.tree.ConnectionNode2) item;
		
		StyledString text = t3.utils.BinaryTypeNames.styledLabel(node.getName(), node.getAlias());
		String title = update ? "Edit Note" : "Add Note";
		StyledString message;
		if (update) {
			message = (new StyledString("Edit the Note for ")).append(text);
		} else {
			message = (new StyledString("Add a Note for ")).append(text);
		}
		t3.utils.gui.dialogs.NoteDialog dlg = new t3.utils.gui.dialogs.NoteDialog(
				AppWindow.getShell(), 
				title, message, node.getNote());
		if (dlg.open() != Dialog.OK) {
			return;
		}
		
		node.setNote(dlg.getValue());
		treeViewer.refresh(node, true);
		treeViewer.update(node, null);	
	}

	final void removeNote() {
		// Check license
		if (!t3.utils.LicenseChecker.checkFeature(AppWindow.getShell(), 
				t3.utils.LicenseFeature.ITEM_ANNOTATIONS)) {
			return;
		}
		
		Object item = getSelectedObject();
		if (!(item instanceof t3.utils.tree.ConnectionNode2)) {
			return;
		}
		
		t3.utils.tree.ConnectionNode2 node = (t3.utils.tree.ConnectionNode2) item;
		node.removeNote();
		treeViewer.refresh(node, true);
		treeViewer.update(node, null);
	}

	final void nothing() {
	}

	public SelectedItemsSummary getClipboard() {
		return clipboard;
	}
	
	/**
	 * Returns null when the tree is disposed; otherwise one entry per selected item, holding
	 * whatever data that item carries.
	 */
	public Object[] getSelectionData() {
		if (tree.isDisposed()) {
			return null;
		}
		
		TreeItem[] items = tree.getSelection();
		if (items == null) {
			return null;
		}
		
		return Arrays.stream(items)
				.map(TreeItem::getData)
				.toArray();
	}
	
	/**
	 * Returns an empty list when the tree is disposed. Selected items whose data is not a
	 * ConnectionNode2 are skipped.
	 */
	public List getSelectedItems() {
		if (tree.isDisposed()) {
			return new ArrayList<>();
		}
		
		TreeItem[] items = tree.getSelection();
		if (items == null) {
			return new ArrayList<>();
		}
		
		List<t3.utils.tree.ConnectionNode2> result = new ArrayList<>();
		for (TreeItem treeItem : items) {
			Object data = treeItem.getData();
			if (data instanceof t3.utils.tree.ConnectionNode2) {
				result.add((t3.utils.tree.ConnectionNode2) data);
			}
		}
		return result;
	}

	private Object getSelectedObject() {
		Object[] data = getSelectionData();
		if (data.length == 0) {
			return null;
		}
		return data[0];
	}

	/**
	 * Returns null unless exactly one item is selected.
	 */
	private Object getSingleSelectedObject() {
		Object[] data = getSelectionData();
		if (data.length != 1) {
			return null;
		}
		return data[0];
	}

	/**
	 * Items that are not ConnectionNode2 are ignored, so an empty selection or one with no such
	 * nodes counts as true. Two collections on one connection give a count of 1, which is true.
	 */
	private boolean allSameConnection(Object[] selectedItems) {
		long distinctConnection = Arrays.stream(selectedItems)
				.filter(o->o instanceof t3.utils.tree.ConnectionNode2)
				.map(co->((t3.utils.tree.ConnectionNode2) co).getConnection())
				.distinct()
				.count();
		
		return distinctConnection <= 1;
	}

	/**
	 * True when no selected node shares a session id with any node on the clipboard. An empty
	 * clipboard always gives true.
	 */
	private boolean isNotCut(Object[] selectedItems) {
		Set<UUID> cutItemsIds = clipboard.mixedItems.stream()
				.map(n->n.getConnection().getSessionId())
				.collect(Collectors.toSet());
		return Arrays.stream(selectedItems)
				.filter(o->o instanceof t3.utils.tree.ConnectionNode2)
				.map(co->((t3.utils.tree.ConnectionNode2) co).getConnection().getSessionId())
				.noneMatch(uuid->cutItemsIds.contains(uuid));
	}

	/**
	 * Compares getDatabase with equals across ChildItem entries only; other selected items do not
	 * affect the result.
	 */
	private boolean allSameSchema(Object[] selectedItems) {
		long distinctConnection = Arrays.stream(selectedItems)
				.filter(o->o instanceof t3.utils.tree.ChildItem)
				.map(co->((t3.utils.tree.ChildItem) co).getDatabase())
				.distinct()
				.count();
		
		return distinctConnection <= 1;
	}

	public app.utils.connman.ServerConnection findConnection(UUID cid) {
		TreeItem item = findConnectionItem(cid);
		if (item == null) {
			return null;
		}
		// A matching item whose data is not a ConnectionNode yields null, not a connection.
		if (item.getData() instanceof t3.utils.tree.ConnectionNode) {
			t3.utils.tree.ConnectionNode connectionNode = (t3.utils.tree.ConnectionNode) item.getData();
			return connectionNode.getConnection();
		}
		return null;
	}

	/**
	 * Only top-level items are searched, and they are matched on the connection settings id.
	 * Returns null when nothing matches or the tree is disposed.
	 */
	private TreeItem findConnectionItem(UUID cid) {
		Tree tree = getTree();
		if (!t3.utils.swt.WidgetUtils.isDisposed(tree)) {
			for (TreeItem item : tree.getItems()) {
				if (item.getData() instanceof t3.utils.tree.ConnectionNode) {
					t3.utils.tree.ConnectionNode node = (t3.utils.tree.ConnectionNode) item.getData();
					if (node.getConnection().getSettings().getId().equals(cid)){
						return item;
					}
				}
			}
			return null;
		}
		
		return null;
	}

	@Override
	public boolean isPersistable() {
		return true;
	}

	@Override
	public String getWindowId() {
		return "OpenConnectionsTree";
	}

	public final WindowState createState() {
		WindowState ws = new WindowState();
		saveTo(ws);
		return ws;
	}

	public void saveTo(WindowState ws) {
		List states = new ArrayList<>();
		// Only top-level ConnectionNode items are saved, each with its current expanded state.
		for (TreeItem item : getTree().getItems()) {
			if (item.getData() instanceof t3.utils.tree.ConnectionNode) {
				t3.utils.tree.ConnectionNode node = (t3.utils.tree.ConnectionNode) item.getData();
				t3.utils.StateMap state = new t3.utils.StateMap(node.toState(ws));
				state.put("expanded", item.getExpanded());
				states.add(state.getMap());
			}
		}
		ws.put("connectionNodes", states);
	}

	// Reopens the saved connection nodes and restores their expanded state
	public void restoreState(WindowState ws) {
		// Reads the list that saveTo writes under "connectionNodes"; each entry is one top-level
		// connection node's state plus the "expanded" flag.
		List<t3.utils.StateMap> states = ws.get("connectionNodes");
		states.stream().map(t3.utils.StateMap::new)
		.forEach(state->runInUi(()->{
			t3.utils.layout.StateStore ss = new t3.utils.layout.StateStore();
			t3.utils.tree.ConnectionNode node = 
					(t3.utils.tree.ConnectionNode) 
					t3.utils.layout.TabLayoutData.restoreObject(
					t3.utils.tree.ConnectionNode.class, 
					state.getMap(), ss);
			if (node != null) {
				// The node is registered with the open connections before its expansion is
				// requested, so the tree already holds the node that setExpandedState refers to.
				appWindow.getConnectionApp().getOpenConnections().add(node);
				// The flag is unboxed here; saveTo always writes it for every entry.
				boolean expanded = state.get("expanded");
				if (expanded) {
					t3.utils.swt.WidgetUtils.asyncExec(getTree(), () -> {
						treeViewer.setExpandedState(node, true);
					});
				}
				UUID connectionId = node.getConnection().getConnectionId();
				appWindow.getConnectionApp().onConnectionRestored(connectionId);
			}
			// The view is refreshed once per restored entry, including entries whose node could
			// not be restored.
			refreshView(true);
		}));
	}
	
	@Override
	public t3.utils.layout.BaseTabDescriptor saveState() {
		return createState();
	}

}

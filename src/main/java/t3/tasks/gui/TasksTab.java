package t3.tasks.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;

import app.eldanex.gui.DocumentTabs;
import app.task.ui.TaskDialog;
import app.task.ui.TaskPresenter;
import app.tasks.TaskPrompts;
import t3.items.Item;
import t3.tasks.IdFormatter;
import t3.tasks.ReadOnlyCheck;
import t3.tasks.SavedTaskTree;
import t3.tasks.SizeHint;
import t3.utils.gui.dialogs.InputDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * The tab that manages the saved tasks: their tree of folders, with new folder, rename, delete and
 * refresh; Enter or a double click opens the selected task in its own tab. Only one is open at a
 * time; the resources tree's "Manage tasks" shows a task in it.
 */
public class TasksTab extends TabContentComposite {

    private final SavedTaskTree taskTree;
    private final ToolItem renameItem;
    private final ToolItem deleteItem;
    private final ToolItem editItem;
    private final ToolItem runItem;

    private TasksTab(ClientHandle parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));

        final ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final ToolItem folderItem = new ToolItem(toolBar, SWT.PUSH);
        folderItem.setText("New folder");
        folderItem.setImage(IconRegistry2.getIcon(IconKey.OpenConnectionsTreeFolder));
        folderItem.addListener(SWT.Selection, e -> addFolder());
        renameItem = new ToolItem(toolBar, SWT.PUSH);
        renameItem.setText("Rename");
        renameItem.addListener(SWT.Selection, e -> renameSelected());
        deleteItem = new ToolItem(toolBar, SWT.PUSH);
        deleteItem.setText("Delete");
        deleteItem.setImage(IconRegistry2.getIcon(IconKey.Delete));
        deleteItem.addListener(SWT.Selection, e -> deleteSelected());
        final ToolItem refreshItem = new ToolItem(toolBar, SWT.PUSH);
        refreshItem.setText("Refresh");
        refreshItem.addListener(SWT.Selection, e -> refresh());
        final ToolItem newItem = new ToolItem(toolBar, SWT.PUSH);
        newItem.setText("New task");
        newItem.setImage(IconRegistry2.getIcon(IconKey.TasksAdd));
        newItem.addListener(SWT.Selection, e -> TaskDialog.createTask(getShell(), selectedFolderId()));
        editItem = new ToolItem(toolBar, SWT.PUSH);
        editItem.setText("Edit / Schedule");
        editItem.setImage(IconRegistry2.getIcon(IconKey.TasksSchedule));
        editItem.addListener(SWT.Selection, e -> editSelected());
        runItem = new ToolItem(toolBar, SWT.PUSH);
        runItem.setText("Run");
        runItem.setImage(IconRegistry2.getIcon(IconKey.TasksRun));
        runItem.addListener(SWT.Selection, e -> runSelected());

        taskTree = new SavedTaskTree(this, false, SizeHint.of(0, 0, 0), this::onSelection, this::openSelected, true);
        onSelection(List.of());
    }

    public static TasksTab create(ClientHandle parent) {
        return new TasksTab(parent);
    }

    /** Shows the task or folder selected in the tree. */
    public void showTask(Item item) {
        refresh();
        taskTree.select(item.getId());
    }

    public void refresh() {
        taskTree.refresh();
        onSelection(taskTree.getSelectedTasks());
    }

    private void onSelection(List<ReadOnlyCheck> selected) {
        renameItem.setEnabled(selected.size() == 1);
        deleteItem.setEnabled(!selected.isEmpty());
        final boolean oneTask = selected.size() == 1 && selected.get(0).hasTasks();
        editItem.setEnabled(oneTask);
        runItem.setEnabled(oneTask);
    }

    /** Edits the selected task's name and schedule in the task dialog. */
    private void editSelected() {
        TaskDialog.edit(getShell(), taskTree.getSelectedTasks().get(0));
        refresh();
    }

    private void runSelected() {
        TaskPresenter.run(getShell(), taskTree.getSelectedTasks().get(0));
    }

    /** The folder selected, where a new task goes; null for the top level. */
    private java.util.UUID selectedFolderId() {
        final List<ReadOnlyCheck> selected = taskTree.getSelectedTasks();
        return selected.size() == 1 && selected.get(0).isContainer() ? selected.get(0).getUuid() : null;
    }

    /** Enter on a folder opens or closes it; on a task it opens the task in the main window's tabs. */
    private void openSelected() {
        for (TreeItem item : taskTree.getTree().getSelection()) {
            if (item.getItemCount() > 0) {
                item.setExpanded(!item.getExpanded());
            } else if (item.getData() instanceof ReadOnlyCheck task && task.hasTasks()) {
                DocumentTabs.getInstance().openTask(task);
            }
        }
    }

    /** A new folder goes into the selected folder, else to the top level. */
    private void addFolder() {
        final InputDialog dialog = new InputDialog(getShell(), "New folder", "Type the name of the new folder", "",
                text -> text.trim().isEmpty() ? "The name must not be blank." : null);
        if (dialog.open() != InputDialog.OK) {
            return;
        }
        final ReadOnlyCheck folder = ReadOnlyCheck.folder(dialog.getValue().trim());
        final List<ReadOnlyCheck> selected = taskTree.getSelectedTasks();
        if (selected.size() == 1 && selected.get(0).isContainer()) {
            folder.setParentId(selected.get(0).getUuid());
        }
        try {
            IdFormatter.getInstance().save(folder);
        } catch (IOException e) {
            MessageDialogs.showError(getShell(), "Failed to create folder", e);
        }
        showTask(folder);
    }

    private void renameSelected() {
        final List<ReadOnlyCheck> selected = taskTree.getSelectedTasks();
        if (selected.size() != 1) {
            return;
        }
        final String name = TaskPrompts.input(selected.get(0), getShell());
        if (name == null) {
            return;
        }
        try {
            IdFormatter.getInstance().rename(selected.get(0), name);
        } catch (IOException | RuntimeException e) {
            MessageDialogs.showError(getShell(), "Failed to rename", e);
        }
        showTask(selected.get(0));
    }

    private void deleteSelected() {
        final List<Item> selected = new ArrayList<>(taskTree.getSelectedTasks());
        if (!TaskPrompts.confirm(selected, getShell())) {
            return;
        }
        try {
            for (Item item : selected) {
                IdFormatter.getInstance().delete(item);
            }
        } catch (IOException e) {
            MessageDialogs.showError(getShell(), "Failed to delete", e);
        }
        refresh();
    }

    @Override
    public boolean setFocus() {
        return taskTree.getTree().setFocus();
    }
}

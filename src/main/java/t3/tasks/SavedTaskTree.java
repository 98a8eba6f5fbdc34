package t3.tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.task.ui.TaskType;
import t3.utils.gui.icons.IconRegistry2;

/**
 * The saved tasks of some types as a tree of their folders. Each item's data is its task; the
 * listener receives the selected tasks whenever the selection changes.
 */
public class SavedTaskTree {

    private final Tree tree;
    private final Consumer<List<ReadOnlyCheck>> selectionListener;
    private final Runnable closeAction;
    private final boolean expandFolders;
    private Set<TaskType> taskTypes = Set.of(TaskType.values());
    private int selectionMode;

    /**
     * @param checkboxes        whether items carry check boxes
     * @param hint              the size the tree asks for
     * @param selectionListener receives the selected tasks on every change
     * @param closeAction       runs after Enter (a default selection) was reported
     * @param expandFolders     whether folders are shown expanded
     */
    public SavedTaskTree(Composite parent, boolean checkboxes, SizeHint hint, Consumer<List<ReadOnlyCheck>> selectionListener,
                         Runnable closeAction, boolean expandFolders) {
        this.selectionListener = selectionListener;
        this.closeAction = closeAction;
        this.expandFolders = expandFolders;
        tree = new Tree(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | (checkboxes ? SWT.CHECK : SWT.NONE));
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        hint.applyTo(data);
        tree.setLayoutData(data);
        tree.addListener(SWT.Selection, e -> onSelection((TreeItem) e.item));
        tree.addListener(SWT.DefaultSelection, e -> {
            onSelection((TreeItem) e.item);
            closeAction.run();
        });
        refresh();
    }

    /** Lists only tasks of these types (folders are always listed). */
    public void setTaskTypes(Set<TaskType> types) {
        this.taskTypes = Set.copyOf(types);
        refresh();
    }

    /**
     * How many items may be selected at once; 0 for any number. With 1, a selection of several
     * items is reduced to the one clicked last.
     */
    public void setSelectionMode(int maxSelected) {
        this.selectionMode = maxSelected;
    }

    public Tree getTree() {
        return tree;
    }

    /** Reads the tasks again from the store and rebuilds the tree. */
    public void refresh() {
        tree.removeAll();
        final List<ReadOnlyCheck> tasks = IdFormatter.getInstance().findByTypes(taskTypes);
        final Map<UUID, List<ReadOnlyCheck>> byParent = new HashMap<>();
        for (ReadOnlyCheck task : tasks) {
            byParent.computeIfAbsent(task.getParentId(), k -> new ArrayList<>()).add(task);
        }
        for (ReadOnlyCheck task : byParent.getOrDefault(null, List.of())) {
            fill(new TreeItem(tree, SWT.NONE), task, byParent);
        }
    }

    private void fill(TreeItem item, ReadOnlyCheck task, Map<UUID, List<ReadOnlyCheck>> byParent) {
        final String schedule = task.describeSchedule();
        item.setText((task.getName() == null ? "" : task.getName()) + (schedule == null ? "" : "  (" + schedule + ")"));
        item.setData(task);
        if (task.getIcon() != null) {
            item.setImage(IconRegistry2.getIcon(task.getIcon()));
        }
        for (ReadOnlyCheck child : byParent.getOrDefault(task.getUuid(), List.of())) {
            fill(new TreeItem(item, SWT.NONE), child, byParent);
        }
        item.setExpanded(expandFolders);
    }

    /** Selects the item of the task with the given id; false when it is not listed. */
    public boolean select(String taskId) {
        final TreeItem item = find(tree.getItems(), taskId);
        if (item == null) {
            return false;
        }
        tree.setSelection(item);
        onSelection(item);
        return true;
    }

    private static TreeItem find(TreeItem[] items, String taskId) {
        for (TreeItem item : items) {
            if (taskId.equals(((ReadOnlyCheck) item.getData()).getId())) {
                return item;
            }
            final TreeItem found = find(item.getItems(), taskId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The selected tasks, in tree order. */
    public List<ReadOnlyCheck> getSelectedTasks() {
        final List<ReadOnlyCheck> selected = new ArrayList<>();
        for (TreeItem item : tree.getSelection()) {
            selected.add((ReadOnlyCheck) item.getData());
        }
        return selected;
    }

    private void onSelection(TreeItem clicked) {
        if (selectionMode > 0 && tree.getSelectionCount() > selectionMode && clicked != null) {
            tree.setSelection(clicked);
        }
        selectionListener.accept(getSelectedTasks());
    }
}

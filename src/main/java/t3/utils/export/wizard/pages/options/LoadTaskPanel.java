/*
 * Builds a tree of previously saved tasks, limited to the given task types plus folders, and lets
 * the user open one by double-clicking it. A double-click passes a one-element list to onOpen and
 * then runs onClose. Static helpers supply the dialog title and message.
 */
package t3.utils.export.wizard.pages.options;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import t3.tasks.SavedTaskTree;
import t3.tasks.ReadOnlyCheck;
import app.task.ui.TaskType;
import t3.tasks.SizeHint;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.GridDataBuilder;

public class LoadTaskPanel {
	private final Set types;
	private final Consumer onOpen;
	private final Runnable onClose;

	public LoadTaskPanel(Composite parent, Consumer onOpen, Runnable onClose, Set types) {
		this.onOpen = onOpen;
		this.onClose = onClose;
		// The caller's set is copied before FOLDER is added, so the caller's set is left unchanged
		// while folders are always shown.
		Set typesCopy = new HashSet(types);
		typesCopy.add(TaskType.FOLDER);
		this.types = typesCopy;
		createUi(parent);
	}

	public static String getTitle() {
		return "Load task";
	}

	public static String buildMessage(Set types) {
		String taskTypeName = "";
		// A type is named only when exactly one is given, e.g. one type yields "Select a
		// previously saved <description> task..."; with several the text stays generic.
		if (types.size() == 1) {
			// Ampersands are doubled because SWT treats a single & in label text as a mnemonic
			// marker.
			taskTypeName = ((TaskType)types.stream().findFirst().get()).getDescription().replace("&", "&&") + " ";
		}
		return "Select a previously saved " + taskTypeName + "task. Dataforge will load and restore all its " +
			"units and configurations.";
	}

	private void createUi(Composite parent) {
		Composite compositeLoadTask = new Composite(parent, SWT.NULL);
		compositeLoadTask.setLayout(LayoutBuilder.create().equalWidth(false).margins(0, 0).spacing(-1, 0).build());
		compositeLoadTask.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());
		SavedTaskTree savedTasksList = new SavedTaskTree(compositeLoadTask, false,
			SizeHint.of(WidgetUtils.scale(680), 0, 0), onOpen, () -> {
		}, true);
		savedTasksList.setTaskTypes(types);
		Tree tree = savedTasksList.getTree();
		tree.layout();
		savedTasksList.setSelectionMode(1);

		// Double-clicking a task opens it and closes the dialog
		tree.addListener(SWT.MouseDoubleClick, event -> {
			List readOnlyChecks = new ArrayList();
			TreeItem item = tree.getItem(new Point(event.x, event.y));
			// Double-clicks on empty space find no item and do nothing.
			if (item != null) {
				// The item's data is cast to ReadOnlyCheck, and the list holds only the clicked
				// task.
				readOnlyChecks.add((ReadOnlyCheck) item.getData());
				onOpen.accept(readOnlyChecks);
				onClose.run();
			}
		});
	}
}

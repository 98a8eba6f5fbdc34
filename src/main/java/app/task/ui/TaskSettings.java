package app.task.ui;

import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.tabs.TabReference;

/**
 * What the task dialog is opened with (see TaskFormBuilder): the task's ids, name and type, the
 * parent shell, the dialog's title and the checks that enable its parts (the type choice, Save and
 * continue). The dialog reads those; the other hooks are kept as given.
 */
public record TaskSettings(UUID taskId, UUID parentId, String taskName, TaskType taskType, Supplier enabledCheck,
        Supplier titleSupplier, Supplier visibleCheck, Supplier iconSupplier, Supplier itemsFactory, Supplier saveEnabled,
        Supplier cancelEnabled, Shell parentShell, BiFunction resultHandler, Function mapper, Consumer changeListener,
        Runnable closeAction, Runnable onShow, Supplier readOnlyCheck, TabReference pageOptions, Function filter,
        Runnable afterRun, Runnable beforeRun, Runnable onFinish) {
}

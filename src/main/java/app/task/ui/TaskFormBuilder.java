/*
 * Gathers the settings for a task form through chained setters. Each setter stores one value and
 * returns the builder, and build passes all the values to a TaskSettings constructor in a single
 * call. Fields that are never set stay null, except those given defaults here: a fresh-list items
 * factory, checks that return true (enabled, visible, save, cancel, filter) or false (read-only),
 * and an onShow that does nothing. Setters may be called in any order and repeated, and the last
 * value wins. build reads the fields as they are at the time of the call, so it can be called more
 * than once.
 */
package app.task.ui;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.tabs.TabReference;

public class TaskFormBuilder {
    // Task params
    private UUID taskId;
    private UUID parentId;
    private String taskName;
    private TaskType taskType;
    /**
     * titleSupplier, iconSupplier, resultHandler, changeListener and closeAction have no default
     * and reach TaskSettings as null unless they are set.
     */
    private Supplier titleSupplier;
    private Supplier iconSupplier;
    /**
     * ArrayList::new builds a new empty list on each get, so two gets never share one list.
     */
    private Supplier itemsFactory = ArrayList::new;
    private Shell parentShell;
    private BiFunction resultHandler;
    private Consumer changeListener;
    private Runnable closeAction;
    private Supplier enabledCheck = () -> true;
    /**
     * Left null by default, unlike the checks below that default to lambdas.
     */
    private Function mapper = null;

    private Runnable onShow = () -> {};
    private Supplier visibleCheck = () -> true;
    private Supplier saveEnabled = () -> true;

    private Supplier cancelEnabled = () -> true;
    /**
     * Forms are editable by default, because this check returns false until it is replaced.
     */
    private Supplier readOnlyCheck = () -> false;
    private TabReference pageOptions = null;

    /**
     * The default accepts every input, returning true whatever its argument.
     */
    private Function filter = (b) -> true;
    /**
     * beforeRun, afterRun and onFinish have no default and are passed as null when never set.
     */
    private Runnable beforeRun;

    private Runnable afterRun;
    private Runnable onFinish;

    public TaskFormBuilder setTaskId(UUID taskId) {
        this.taskId = taskId;
        return this;
    }

    public TaskFormBuilder setParentId(UUID parentId) {
        this.parentId = parentId;
        return this;
    }

    public TaskFormBuilder setTaskName(String taskName) {
        this.taskName = taskName;
        return this;
    }

    public TaskFormBuilder setTitleSupplier(Supplier titleSupplier) {
        this.titleSupplier = titleSupplier;
        return this;
    }

    public TaskFormBuilder setTaskType(TaskType taskType) {
        this.taskType = taskType;
        return this;
    }

    public TaskFormBuilder setIconSupplier(Supplier iconSupplier) {
        this.iconSupplier = iconSupplier;
        return this;
    }

    /**
     * One supplier serves as both the title and the icon supplier; a later setTitleSupplier or
     * setIconSupplier call replaces only its own field.
     */
    public TaskFormBuilder setSuppliers(Supplier supplier) {
        return this.setTitleSupplier(supplier).setIconSupplier(supplier);
    }

    public TaskFormBuilder setParentShell(Shell parentShell) {
        this.parentShell = parentShell;
        return this;
    }

    public TaskFormBuilder setResultHandler(BiFunction resultHandler) {
        this.resultHandler = resultHandler;
        return this;
    }

    public TaskFormBuilder setChangeListener(Consumer changeListener) {
        this.changeListener = changeListener;
        return this;
    }

    public TaskFormBuilder setCloseAction(Runnable closeAction) {
        this.closeAction = closeAction;
        return this;
    }

    public TaskFormBuilder setEnabledCheck(Supplier enabledCheck) {
        this.enabledCheck = enabledCheck;
        return this;
    }

    public TaskFormBuilder setMapper(Function mapper) {
        this.mapper = mapper;
        return this;
    }

    public TaskFormBuilder setOnShow(Runnable onShow) {
        this.onShow = onShow;
        return this;
    }

    public TaskFormBuilder setVisibleCheck(Supplier visibleCheck) {
        this.visibleCheck = visibleCheck;
        return this;
    }

    public TaskFormBuilder setSaveEnabled(Supplier saveEnabled) {
        this.saveEnabled = saveEnabled;
        return this;
    }

    public TaskFormBuilder setReadOnlyCheck(Supplier readOnlyCheck) {
        this.readOnlyCheck = readOnlyCheck;
        return this;
    }

    public TaskFormBuilder setItemsFactory(Supplier itemsFactory) {
        this.itemsFactory = itemsFactory;
        return this;
    }

    public TaskFormBuilder setCancelEnabled(Supplier cancelEnabled) {
        this.cancelEnabled = cancelEnabled;
        return this;
    }

    public TaskFormBuilder setPageOptions(TabReference pageOptions) {
        this.pageOptions = pageOptions;
        return this;
    }

    public TaskFormBuilder setFilter(Function filter) {
        this.filter = filter;
        return this;
    }

    public TaskFormBuilder setBeforeRun(Runnable beforeRun) {
        this.beforeRun = beforeRun;
        return this;
    }

    public TaskFormBuilder setAfterRun(Runnable afterRun) {
        this.afterRun = afterRun;
        return this;
    }

    public TaskFormBuilder setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
        return this;
    }

    /**
     * Arguments are positional and their order differs from the field order: enabledCheck comes
     * right after taskType, and afterRun comes before beforeRun. Any new setting must be placed to
     * match the constructor's parameter order.
     */
    public TaskSettings build() {
        return new TaskSettings(
                taskId,
                parentId,
                taskName,
                taskType,
                enabledCheck,
                titleSupplier,
                visibleCheck,
                iconSupplier,
                itemsFactory,
                saveEnabled,
                cancelEnabled,
                parentShell,
                resultHandler,
                mapper,
                changeListener,
                closeAction,
                onShow,
                readOnlyCheck,
                pageOptions,
                filter,
                afterRun,
                beforeRun,
                onFinish
        );
    }
}

package app.eldanex.gui;

import java.util.EnumSet;
import java.util.Set;

/**
 * The tab-dependent actions of the main menu that the selected tab supports: a tab-selection
 * handler collects them with the with... calls and hands the state to MainMenuBuilder.apply. The
 * calls change this state and return it, so they can be chained or used one by one.
 */
public class ToolbarState {

    /** One tab-dependent action of the menu. */
    enum Action {
        QUERY, SQL, REFRESH, RUN, STOP, SAVE, IMPORT, EXPORT, EDIT, AGGREGATE, MAP_REDUCE, SCHEMA, INDEXES,
        USERS, MONITORING, COMPARE, WINDOW_MENU
    }

    private final Set<Action> actions = EnumSet.noneOf(Action.class);

    boolean has(Action action) {
        return actions.contains(action);
    }

    private ToolbarState with(Action action) {
        actions.add(action);
        return this;
    }

    public ToolbarState withQuery() {
        return with(Action.QUERY);
    }

    public ToolbarState withSql() {
        return with(Action.SQL);
    }

    public ToolbarState withRefresh() {
        return with(Action.REFRESH);
    }

    public ToolbarState withRun() {
        return with(Action.RUN);
    }

    public ToolbarState withStop() {
        return with(Action.STOP);
    }

    public ToolbarState withSave() {
        return with(Action.SAVE);
    }

    public ToolbarState withImport() {
        return with(Action.IMPORT);
    }

    public ToolbarState withExport() {
        return with(Action.EXPORT);
    }

    public ToolbarState withEdit() {
        return with(Action.EDIT);
    }

    public ToolbarState withAggregate() {
        return with(Action.AGGREGATE);
    }

    public ToolbarState withMapReduce() {
        return with(Action.MAP_REDUCE);
    }

    public ToolbarState withSchema() {
        return with(Action.SCHEMA);
    }

    public ToolbarState withIndexes() {
        return with(Action.INDEXES);
    }

    public ToolbarState withUsers() {
        return with(Action.USERS);
    }

    public ToolbarState withMonitoring() {
        return with(Action.MONITORING);
    }

    public ToolbarState withCompare() {
        return with(Action.COMPARE);
    }

    /** The Window menu is shown only where the platform does not give one (everywhere but macOS). */
    public ToolbarState withWindowMenu(boolean show) {
        return show ? with(Action.WINDOW_MENU) : this;
    }
}

package t3.utils.accel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;

import t3.utils.properties.AppSettings;

/**
 * The application's keyboard-driven actions, each with its category, the description shown in
 * the shortcut list and its default key combinations (SWT.MOD1 is Ctrl, or Cmd on the Mac).
 * The first combination is the one menus show as their accelerator.
 */
public enum ActionIds
{
    AGGREGATION_ADD_NEW_STAGE(ActionCategory.AGGREGATION, "Add new stage", KeyStroke.of(SWT.MOD1 | SWT.MOD2, 'N')),
    AGGREGATION_MOVE_STAGE_DOWN(ActionCategory.AGGREGATION, "Move stage down", KeyStroke.of(SWT.MOD1, SWT.ARROW_DOWN)),
    AGGREGATION_MOVE_STAGE_UP(ActionCategory.AGGREGATION, "Move stage up", KeyStroke.of(SWT.MOD1, SWT.ARROW_UP)),
    AGGREGATION_RUN_PIPELINE(ActionCategory.AGGREGATION, "Run full pipeline", KeyStroke.ofKey(SWT.F5)),
    AGGREGATION_SHOW_INPUT_TO_STAGE(ActionCategory.AGGREGATION, "Show input to stage", KeyStroke.of(SWT.MOD1, SWT.F6)),
    AGGREGATION_SHOW_OUTPUT_FROM_STAGE(ActionCategory.AGGREGATION, "Show output from stage", KeyStroke.ofKey(SWT.F6)),
    CODE_EDITORS_COPY(ActionCategory.CODE_EDITORS, "Copy", KeyStroke.of(SWT.MOD1, 'C')),
    CODE_EDITORS_CUT(ActionCategory.CODE_EDITORS, "Cut", KeyStroke.of(SWT.MOD1, 'X')),
    CODE_EDITORS_DEDENT_CODE(ActionCategory.CODE_EDITORS, "Dedent code", KeyStroke.of(SWT.MOD2, SWT.TAB)),
    CODE_EDITORS_FORMAT_SCRIPT(ActionCategory.CODE_EDITORS, "Format script", KeyStroke.of(SWT.MOD1 | SWT.MOD2, 'F')),
    CODE_EDITORS_INDENT_CODE(ActionCategory.CODE_EDITORS, "Indent code", KeyStroke.ofKey(SWT.TAB)),
    CODE_EDITORS_PASTE(ActionCategory.CODE_EDITORS, "Paste", KeyStroke.of(SWT.MOD1, 'V')),
    COLLECTION_COPY_WHOLE_QUERY(ActionCategory.COLLECTION, "Copy whole query", KeyStroke.of(SWT.MOD1 | SWT.MOD3, 'C')),
    COLLECTION_PASTE_WHOLE_QUERY(ActionCategory.COLLECTION, "Paste whole query", KeyStroke.of(SWT.MOD1 | SWT.MOD3, 'V')),
    CONNECTION_TREE_COPY_NAME(ActionCategory.CONNECTION_TREE, "Copy name", KeyStroke.of(SWT.MOD1 | SWT.MOD2, 'C')),
    CONNECTION_TREE_DISCONNECT(ActionCategory.CONNECTION_TREE, "Disconnect", KeyStroke.of(SWT.MOD1 | SWT.MOD2, 'D')),
    CONNECTION_TREE_REFRESH_ALL(ActionCategory.CONNECTION_TREE, "Refresh all", KeyStroke.of(SWT.MOD1 | SWT.MOD2, 'R')),
    CONNECTION_TREE_REFRESH_SELECTED_ITEM(ActionCategory.CONNECTION_TREE, "Refresh selected item", KeyStroke.of(SWT.MOD1, 'R'), KeyStroke.ofKey(SWT.F5)),
    DATA_MASKING_ADD_CHILD(ActionCategory.DATA_MASKING, "Add child field", KeyStroke.of(SWT.MOD1 | SWT.MOD2, 'N')),
    DATA_MASKING_ADD_SIBLING(ActionCategory.DATA_MASKING, "Add sibling field", KeyStroke.of(SWT.MOD1, 'N')),
    DATA_MASKING_EDIT_MASK(ActionCategory.DATA_MASKING, "Edit mask", KeyStroke.ofKey(SWT.CR)),
    DATA_MASKING_MOVE_DOWN(ActionCategory.DATA_MASKING, "Move down", KeyStroke.of(SWT.MOD1, SWT.ARROW_DOWN)),
    DATA_MASKING_MOVE_UP(ActionCategory.DATA_MASKING, "Move up", KeyStroke.of(SWT.MOD1, SWT.ARROW_UP)),
    EXPORT_MOVE_DOWN(ActionCategory.EXPORT, "Move fields down", KeyStroke.of(SWT.MOD1, SWT.ARROW_DOWN)),
    EXPORT_MOVE_UP(ActionCategory.EXPORT, "Move fields up", KeyStroke.of(SWT.MOD1, SWT.ARROW_UP)),
    EXPORT_TICK_FIELDS(ActionCategory.EXPORT, "Tick selected fields", KeyStroke.ofKey(' ')),
    EXPORT_UNTICK_FIELDS(ActionCategory.EXPORT, "Untick selected fields", KeyStroke.of(SWT.MOD2, ' ')),
    FIND_REPLACE_OPEN_FIND(ActionCategory.FIND_REPLACE, "Find", KeyStroke.of(SWT.MOD1, 'F')),
    GENERAL_COLLAPSE(ActionCategory.GENERAL, "Collapse", KeyStroke.ofKey(SWT.ARROW_LEFT)),
    GENERAL_COLLAPSE_RECURSIVELY(ActionCategory.GENERAL, "Collapse recursively", KeyStroke.of(SWT.MOD2, SWT.ARROW_LEFT)),
    GENERAL_EXPAND(ActionCategory.GENERAL, "Expand", KeyStroke.ofKey(SWT.ARROW_RIGHT)),
    GENERAL_EXPAND_RECURSIVELY(ActionCategory.GENERAL, "Expand recursively", KeyStroke.of(SWT.MOD2, SWT.ARROW_RIGHT)),
    GENERAL_EXPAND_ALL(ActionCategory.GENERAL, "Expand all", KeyStroke.of(SWT.MOD1 | SWT.MOD2, SWT.ARROW_RIGHT)),
    GENERAL_COLLAPSE_ALL(ActionCategory.GENERAL, "Collapse all", KeyStroke.of(SWT.MOD1 | SWT.MOD2, SWT.ARROW_LEFT)),
    MAIN_MENU_EDIT_PREFERENCES(ActionCategory.MAIN_MENU_EDIT, "Preferences", KeyStroke.of(SWT.MOD1, ',')),
    MAIN_MENU_GRIDFS_VIEW_FILE(ActionCategory.MAIN_MENU_GRIDFS, "View file", KeyStroke.ofKey(SWT.CR)),
    MAIN_MENU_GRIDFS_RENAME_FILE(ActionCategory.MAIN_MENU_GRIDFS, "Rename file", KeyStroke.ofKey(SWT.F2)),
    MAIN_MENU_GRIDFS_EDIT_META_DATA(ActionCategory.MAIN_MENU_GRIDFS, "Edit metadata", KeyStroke.of(SWT.MOD1, 'E')),
    MAIN_MENU_GRIDFS_SAVE_FILE(ActionCategory.MAIN_MENU_GRIDFS, "Save file to disk", KeyStroke.of(SWT.MOD1, 'S')),
    MAIN_MENU_GRIDFS_REMOVE_FILE(ActionCategory.MAIN_MENU_GRIDFS, "Remove file", KeyStroke.ofKey(SWT.DEL)),
    MAIN_MENU_GRIDFS_ADD_FILE(ActionCategory.MAIN_MENU_GRIDFS, "Add file", KeyStroke.of(SWT.MOD1, 'N')),
    GENERAL_REDO(ActionCategory.GENERAL, "Redo", KeyStroke.of(SWT.MOD1, 'Y'), KeyStroke.of(SWT.MOD1 | SWT.MOD2, 'Z')),
    GENERAL_REMOVE_ITEM(ActionCategory.GENERAL, "Remove item", KeyStroke.ofKey(SWT.DEL)),
    GENERAL_SELECT_ALL(ActionCategory.GENERAL, "Select all", KeyStroke.of(SWT.MOD1, 'A')),
    GENERAL_UNDO(ActionCategory.GENERAL, "Undo", KeyStroke.of(SWT.MOD1, 'Z')),
    HISTORY_BOOKMARK_MANAGER_CLEAR_ALL_ENTRIES(ActionCategory.HISTORY_BOOKMARK_MANAGER, "Clear all entries", KeyStroke.of(SWT.MOD1 | SWT.MOD2, SWT.DEL)),
    HISTORY_BOOKMARK_MANAGER_EDIT_BOOKMARK(ActionCategory.HISTORY_BOOKMARK_MANAGER, "Edit bookmark", KeyStroke.ofKey(SWT.F2)),
    INDEX_COPY(ActionCategory.INDEX_MANAGER, "Copy index", KeyStroke.of(SWT.MOD1, 'C')),
    INDEX_DROP(ActionCategory.INDEX_MANAGER, "Drop index", KeyStroke.ofKey(SWT.DEL)),
    INDEX_EDIT(ActionCategory.INDEX_MANAGER, "Edit index", KeyStroke.ofKey(SWT.CR)),
    INDEX_PASTE(ActionCategory.INDEX_MANAGER, "Paste index", KeyStroke.of(SWT.MOD1, 'V')),
    INDEX_REFRESH(ActionCategory.INDEX_MANAGER, "Refresh", KeyStroke.of(SWT.MOD1, 'R'), KeyStroke.ofKey(SWT.F5)),
    INDEX_VIEW_DETAILS(ActionCategory.INDEX_MANAGER, "View index details", KeyStroke.of(SWT.MOD1, SWT.CR)),
    INTELLISHELL_CLEAR_RESULT_VIEW(ActionCategory.INTELLISHELL, "Clear result view", KeyStroke.of(SWT.MOD1 | SWT.MOD2, 'L')),
    INTELLISHELL_NEW_SCRIPT(ActionCategory.INTELLISHELL, "New script", KeyStroke.of(SWT.MOD1, 'T')),
    INTELLISHELL_RUN_SCRIPT(ActionCategory.INTELLISHELL, "Run entire script", KeyStroke.ofKey(SWT.F5)),
    INTELLISHELL_RUN_SELECTION(ActionCategory.INTELLISHELL, "Run selection", KeyStroke.ofKey(SWT.F9)),
    INTELLISHELL_RUN_STATEMENT_AT_CURSOR(ActionCategory.INTELLISHELL, "Run statement at cursor", KeyStroke.ofKey(SWT.F6)),
    INTELLISHELL_TOGGLE_QUERY_ASSIST(ActionCategory.INTELLISHELL, "Toggle query assist", KeyStroke.of(SWT.MOD1 | SWT.MOD2, 'Q')),
    MAIN_MENU_COLLECTION_CLEAR(ActionCategory.MAIN_MENU_COLLECTION, "Clear collection"),
    MAIN_MENU_COLLECTION_COPY(ActionCategory.MAIN_MENU_COLLECTION, "Copy collection", KeyStroke.of(SWT.MOD1, 'C')),
    MAIN_MENU_COLLECTION_DROP(ActionCategory.MAIN_MENU_COLLECTION, "Drop collection", KeyStroke.ofKey(SWT.DEL)),
    MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR(ActionCategory.MAIN_MENU_COLLECTION, "Open aggregation editor", KeyStroke.of(SWT.MOD1, 'G')),
    MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB(ActionCategory.MAIN_MENU_COLLECTION, "Open collection tab", KeyStroke.of(SWT.MOD1, 'O')),
    MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE(ActionCategory.MAIN_MENU_COLLECTION, "Open map-reduce", KeyStroke.of(SWT.MOD1, 'M')),
    MAIN_MENU_COLLECTION_TOGGLE_AI_HELPER(ActionCategory.MAIN_MENU_COLLECTION, "Toggle AI helper", KeyStroke.of(SWT.MOD1, 'I')),
    MAIN_MENU_COLLECTION_TOGGLE_VQB(ActionCategory.MAIN_MENU_COLLECTION, "Toggle visual query builder", KeyStroke.of(SWT.MOD1, 'B')),
    MAIN_MENU_DATABASE_COPY_DATABASES(ActionCategory.MAIN_MENU_DATABASE, "Copy databases", KeyStroke.of(SWT.MOD1, 'C')),
    MAIN_MENU_DATABASE_DROP(ActionCategory.MAIN_MENU_DATABASE, "Drop database", KeyStroke.ofKey(SWT.DEL)),
    MAIN_MENU_DATABASE_PASTE_COLLECTIONS(ActionCategory.MAIN_MENU_DATABASE, "Paste collections", KeyStroke.of(SWT.MOD1, 'V')),
    MAIN_MENU_DATABASE_PASTE_DATABASES(ActionCategory.MAIN_MENU_DATABASE, "Paste databases", KeyStroke.of(SWT.MOD1, 'V')),
    MAIN_MENU_DOCUMENT_ADD_FIELD(ActionCategory.MAIN_MENU_DOCUMENT, "Add field/value", KeyStroke.of(SWT.MOD1 | SWT.MOD2, 'A')),
    MAIN_MENU_DOCUMENT_EDIT_DOCUMENT(ActionCategory.MAIN_MENU_DOCUMENT, "Edit document", KeyStroke.of(SWT.MOD1, 'J')),
    MAIN_MENU_DOCUMENT_EDIT_VALUE(ActionCategory.MAIN_MENU_DOCUMENT, "Edit value", KeyStroke.of(SWT.MOD1, 'E')),
    MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT(ActionCategory.MAIN_MENU_DOCUMENT, "Remove document", KeyStroke.of(SWT.MOD1, SWT.DEL)),
    MAIN_MENU_DOCUMENT_REMOVE_FIELD(ActionCategory.MAIN_MENU_DOCUMENT, "Remove field/value", KeyStroke.ofKey(SWT.DEL)),
    MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS(ActionCategory.MAIN_MENU_DOCUMENT, "Remove selected documents", KeyStroke.of(SWT.MOD1 | SWT.MOD2, SWT.DEL)),
    MAIN_MENU_DOCUMENT_RENAME_FIELD(ActionCategory.MAIN_MENU_DOCUMENT, "Rename field", KeyStroke.ofKey(SWT.F2)),
    MAIN_MENU_DOCUMENT_VIEW_DOCUMENT(ActionCategory.MAIN_MENU_DOCUMENT, "View document", KeyStroke.of(SWT.MOD1 | SWT.MOD2, 'J')),
    MAIN_MENU_EDIT_COPY_DOCUMENT(ActionCategory.MAIN_MENU_EDIT, "Copy document", KeyStroke.of(SWT.MOD1, 'C')),
    MAIN_MENU_FILE_CONNECT(ActionCategory.MAIN_MENU_FILE, "Connect", KeyStroke.of(SWT.MOD1, 'N')),
    MAIN_MENU_FILE_OPEN_FILE(ActionCategory.MAIN_MENU_FILE_LOAD, "Open file", KeyStroke.of(SWT.MOD1 | SWT.MOD2, 'O')),
    MAIN_MENU_FILE_OPEN_INTELLISHELL(ActionCategory.MAIN_MENU_FILE, "Open IntelliShell", KeyStroke.of(SWT.MOD1, 'L')),
    MAIN_MENU_FILE_OPEN_SQL(ActionCategory.MAIN_MENU_FILE, "Open SQL query", KeyStroke.of(SWT.MOD1 | SWT.MOD2, 'L')),
    MAIN_MENU_FILE_OPEN_VALUESEARCH(ActionCategory.MAIN_MENU_FILE, "Open value search", KeyStroke.of(SWT.MOD1 | SWT.MOD3, 'F')),
    MAIN_MENU_FILE_SAVE_FILE(ActionCategory.MAIN_MENU_FILE_SAVE, "Save", KeyStroke.of(SWT.MOD1, 'S')),
    MAIN_MENU_FILE_SAVE_FILE_AS(ActionCategory.MAIN_MENU_FILE_SAVE, "Save as", KeyStroke.of(SWT.MOD1 | SWT.MOD2, 'S')),
    MAIN_MENU_GRIDFS_COPY(ActionCategory.MAIN_MENU_GRIDFS, "Copy bucket", KeyStroke.of(SWT.MOD1, 'C')),
    MAIN_MENU_GRIDFS_DROP(ActionCategory.MAIN_MENU_GRIDFS, "Drop bucket", KeyStroke.ofKey(SWT.DEL)),
    MAIN_MENU_INDEX_COPY(ActionCategory.MAIN_MENU_INDEX, "Copy index", KeyStroke.of(SWT.MOD1, 'C')),
    MAIN_MENU_INDEX_DROP(ActionCategory.MAIN_MENU_INDEX, "Drop index", KeyStroke.ofKey(SWT.DEL)),
    MAIN_MENU_INDEX_EDIT(ActionCategory.MAIN_MENU_INDEX, "Edit index", KeyStroke.ofKey(SWT.CR)),
    MAIN_MENU_QUERY_LOAD_QUERY(ActionCategory.MAIN_MENU_FILE_LOAD, "Load query", KeyStroke.of(SWT.MOD1 | SWT.MOD3, 'O')),
    MAIN_MENU_QUERY_SAVE_QUERY(ActionCategory.MAIN_MENU_FILE_SAVE, "Save query", KeyStroke.of(SWT.MOD1 | SWT.MOD3, 'S')),
    MAIN_MENU_QUERY_SAVE_QUERY_AS(ActionCategory.MAIN_MENU_FILE_SAVE, "Save query as", KeyStroke.of(SWT.MOD1 | SWT.MOD2 | SWT.MOD3, 'S')),
    MAIN_MENU_TASK_SAVE_TASK(ActionCategory.MAIN_MENU_TASK, "Save task", KeyStroke.of(SWT.MOD1, 'S')),
    MAIN_MENU_TASK_SAVE_TASK_AS(ActionCategory.MAIN_MENU_TASK, "Save task as", KeyStroke.of(SWT.MOD1 | SWT.MOD2, 'S')),
    MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT(ActionCategory.MAIN_MENU_VIEW, "Close tab without prompting", KeyStroke.of(SWT.MOD1 | SWT.MOD2, 'W')),
    MAIN_MENU_VIEW_REFRESH_VIEW(ActionCategory.MAIN_MENU_VIEW, "Refresh view", KeyStroke.of(SWT.MOD1, 'R'), KeyStroke.ofKey(SWT.F5)),
    MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR(ActionCategory.MAIN_MENU_VIEW, "Toggle global toolbar"),
    SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR(ActionCategory.SQL, "Explain selected or statement at cursor", KeyStroke.of(SWT.MOD1 | SWT.MOD2, SWT.F6)),
    SQL_NEW_SCRIPT(ActionCategory.SQL, "New script", KeyStroke.of(SWT.MOD1, 'T')),
    SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR(ActionCategory.SQL, "Run selected or statement at cursor", KeyStroke.ofKey(SWT.F6)),
    STORED_FUNCTIONS_RELOAD(ActionCategory.STORED_FUNCTIONS, "Reload functions", KeyStroke.of(SWT.MOD1, 'R'), KeyStroke.ofKey(SWT.F5)),
    STORED_FUNCTIONS_SAVE(ActionCategory.STORED_FUNCTIONS, "Save function", KeyStroke.of(SWT.MOD1, 'S'));

    private final ActionCategory category;
    private final String description;
    private final List<KeyStroke> keyCombinations;

    ActionIds(final ActionCategory category, final String description, final KeyStroke... keyCombinations)
    {
        this.category = category;
        this.description = description;
        this.keyCombinations = Collections.unmodifiableList(Arrays.asList(keyCombinations));
    }

    public ActionCategory getCategory()
    {
        return category;
    }

    public String getDescription()
    {
        return description;
    }

    /** The combinations the user gave the action in the preferences, else its defaults. */
    public List<KeyStroke> getKeyCombinations()
    {
        String custom = AppSettings.getInstance().getShortcuts().get(name());
        if (custom == null)
        {
            return keyCombinations;
        }
        return Arrays.stream(custom.split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .map(s -> KeyStroke.ofAccelerator(Integer.parseInt(s))).collect(Collectors.toList());
    }

    public List<KeyStroke> getDefaultKeyCombinations()
    {
        return keyCombinations;
    }

    /** The SWT accelerator of the first combination, or 0 when the action has none. */
    public int getFirstAccelerator()
    {
        List<KeyStroke> combinations = getKeyCombinations();
        return combinations.isEmpty() ? 0 : combinations.get(0).getAccelerator();
    }

    /** The first combination as the platform shows it, e.g. "Ctrl+Z", or "" when there is none. */
    public String formatFirstKeyCombination()
    {
        List<KeyStroke> combinations = getKeyCombinations();
        return combinations.isEmpty() ? "" : combinations.get(0).getDisplayText();
    }

    public String formatKeyCombinations()
    {
        return getKeyCombinations().stream().map(KeyStroke::getDisplayText).collect(Collectors.joining(", "));
    }
}

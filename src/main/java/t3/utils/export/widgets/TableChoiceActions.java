package t3.utils.export.widgets;

/**
 * The actions to perform when choosing or clearing a table.
 */
public interface TableChoiceActions {

    /**
     * No arguments are passed; both callbacks only signal the user's action.
     */
    void onTableChosen();
    void onTableCleared();
}

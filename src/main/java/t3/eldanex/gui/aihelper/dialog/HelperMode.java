package t3.eldanex.gui.aihelper.dialog;

/**
 * The editor the AI helper works for; its name tells the model which kind of query to write.
 */
public enum HelperMode {
    COLLECTION,
    AGGREGATION,
    INTELLISHELL
}

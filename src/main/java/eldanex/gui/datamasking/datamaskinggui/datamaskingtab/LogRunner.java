package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Runs an edit of the masking configuration and then shows the unit's history, which the edit
 * may have added to.
 */
public interface LogRunner {

    void runAndLog(Runnable runnable);
}

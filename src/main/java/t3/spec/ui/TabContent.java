package t3.spec.ui;

/**
 * The content of a task's tab that can show its task again after the saved task changed.
 */
public interface TabContent {

    /** Shows the task's saved settings again, dropping the changes not stored. */
    void reload();
}

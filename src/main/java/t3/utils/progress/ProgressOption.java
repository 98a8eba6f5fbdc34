package t3.utils.progress;

/**
 * How an operation of the operations pane shows its progress. A task combines any of them; with
 * none, the progress follows the status message as "done/total (percent)".
 */
public enum ProgressOption {
    /** The progress figures go into the title line instead of the status line. */
    PROGRESS_IN_TITLE,
    /** The progress figures are appended to the end of the status message. */
    ADD_PROGRESS_AT_END,
    /** Only the percentage is shown, not the counts it comes from. */
    SHOW_PROGRESS_PERCENTAGE_ONLY,
    /** The progress counts finished child operations instead of the task's own figures. */
    PROGRESS_AS_NUM_OF_FINISHED_CHILDREN,
    /** The amount of work is unknown: no figures, only the state. */
    INDETERMINATE_PROGRESS,
    /** A finished task keeps its last status line instead of "Done". */
    NO_DONE_MESSAGE_IN_DESCRIPTION,
    /** The status line carries no progress figures at all. */
    NO_PROGRESS_MESSAGE_IN_DESCRIPTION
}

/*
 * Kinds of user progress that ProgressNotifier forwards to its single listener.
 */
package t3.utils.progress;

public enum ProgressEvent {
    SEARCH_IN_EXECUTED,
    QUERY_CODE_GENERATED,
    BULK_UPDATE
}

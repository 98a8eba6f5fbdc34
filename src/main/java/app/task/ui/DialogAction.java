package app.task.ui;

/**
 * What the task dialog was closed with besides OK: Save and continue stores the task and goes on
 * to its tab.
 */
enum DialogAction {
    SaveAndContinue
}

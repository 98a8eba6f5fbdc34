package app.galtator.ui;

/**
 * Modes for resolving conflicts: {@code APPLY_TO_ALL} or {@code ONE_BY_ONE}.
 */
enum ConflictResolutionMode {

    /**
     * The conflict resolution choices.
     */
    APPLY_TO_ALL, ONE_BY_ONE
}

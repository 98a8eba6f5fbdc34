/*
 * Conflict outcome kept on each history row, which starts at NOT_DEFINED.
 */
package app.galtator.ui;

public enum ConflictState {

    NOT_DEFINED, NO_CONFLICTS, CONFLICTS_EXIST
}

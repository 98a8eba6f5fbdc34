/*
 * The two states MigrationRegistry stores per job id; an id it has not seen has none.
 */
package t3.utils.transfer;

enum RunState {
	NOT_RUNNING, RUNNING
}

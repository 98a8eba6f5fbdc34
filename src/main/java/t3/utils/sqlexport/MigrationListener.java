package t3.utils.sqlexport;

/*
 * A listener interface for changes in MigrationUnit status.
 */
public interface MigrationListener {

	/**
	 * Implementations receive the finished unit with either a description or the failure.
	 */
	void onSuccess(MigrationUnit unit, String description);

	void onError(MigrationUnit unit, Throwable error);
}

package t3.utils.sqlexport;

import t3.utils.transfer.migration.JobRegistry;

/**
 * Both outcomes do the same thing: mark the unit's job as stopped in the JobRegistry.
 */
class UnitStatusListener implements MigrationListener {
	
	final RestoreJob owner;

	UnitStatusListener(RestoreJob owner2) {
		this.owner = owner2;
	}

	@Override
	public void onSuccess(final MigrationUnit unit, final String description) {
		JobRegistry.getInstance().markStopped(unit.getJob().getId());
	}

	@Override
	public void onError(final MigrationUnit unit, final Throwable error) {
		JobRegistry.getInstance().markStopped(unit.getJob().getId());
	}
}

package t3.utils.sqlexport;

import t3.utils.transfer.MigrationRegistry;

/**
 * Both outcomes do the same thing: mark the unit's job as stopped in the MigrationRegistry.
 */
class UnitStatusListener implements MigrationListener {
	
	final SqlExporter owner;

	UnitStatusListener(SqlExporter owner2) {
		this.owner = owner2;
	}

	@Override
	public void onSuccess(final MigrationUnit unit, final String description) {
		MigrationRegistry.getInstance().markStopped(unit.getJob().getId());
	}

	@Override
	public void onError(final MigrationUnit unit, final Throwable error) {
		MigrationRegistry.getInstance().markStopped(unit.getJob().getId());
	}
}

/*
 * Tracks an auto-enable mode, a fixed starting mode and two flags, one for deletion and one for
 * update. The flags only count while the mode is ALWAYS_ENABLED, because isDeletionEnabled and
 * isUpdateEnabled check both, so switching the mode away and back keeps the flags. parseSetting
 * and toSetting move both flags to and from an AutoEnableSetting without touching the mode.
 */
package app.utils.connman;

/**
 * Holds the auto-enable mode together with its deletion and update flags
 */
public class AutoEnableState
{
	/**
	 * Mode given at construction; unlike state, no method changes it, so isDefaultAlwaysEnabled
	 * always reports the starting mode.
	 */
	final AutoEnableMode defaultState;
	AutoEnableMode state;
	private boolean deletionEnabled;
	/**
	 * The saved flags are set only by the three-argument constructor and stay false otherwise.
	 */
	private boolean savedDeletionEnabled;
	private boolean updateEnabled;
	private boolean savedUpdateEnabled;


	public AutoEnableState( final AutoEnableMode state )
	{
		this.state = state;
		defaultState = state;
		// Only ALWAYS_ENABLED turns deletion on here, and update stays false; for example,
		// NEVER_ENABLED leaves both flags false.
		deletionEnabled = state == AutoEnableMode.ALWAYS_ENABLED;
	}


	public AutoEnableState( final AutoEnableMode state,
	                        final boolean deletionEnabled, final boolean updateEnabled )
	{
		this.state = state;
		defaultState = state;
		this.deletionEnabled = deletionEnabled;
		savedDeletionEnabled = deletionEnabled;
		this.updateEnabled = updateEnabled;
		savedUpdateEnabled = updateEnabled;
	}


	public static AutoEnableState fromString( final String yaml )
	{
		return new AutoEnableState( AutoEnableMode.fromString( yaml ) );
	}


	public boolean isSavedDeletionEnabled()
	{
		return savedDeletionEnabled;
	}


	public boolean isSavedUpdateEnabled()
	{
		return savedUpdateEnabled;
	}


	public boolean isDeletionEnabled()
	{
		return state == AutoEnableMode.ALWAYS_ENABLED && deletionEnabled;
	}


	public boolean isUpdateEnabled()
	{
		return state == AutoEnableMode.ALWAYS_ENABLED && updateEnabled;
	}


	/**
	 * Sets {@link #state} to {@link AutoEnableMode#ALWAYS_ENABLED} and enables deletion.
	 */
	public void setAlwaysEnabledDeletion()
	{
		state = AutoEnableMode.ALWAYS_ENABLED;
		deletionEnabled = true;
	}


	/**
	 * Sets {@link #state} to {@link AutoEnableMode#ALWAYS_ENABLED} and enables updates.
	 */
	public void setAlwaysEnabledUpdate()
	{
		state = AutoEnableMode.ALWAYS_ENABLED;
		updateEnabled = true;
	}


	public void disableDeletion()
	{
		deletionEnabled = false;
	}


	public void disableUpdate()
	{
		updateEnabled = false;
	}


	public boolean isGlobalDefault()
	{
		return state == AutoEnableMode.GLOBAL_DEFAULT;
	}


	public boolean isAlwaysEnabled()
	{
		return state == AutoEnableMode.ALWAYS_ENABLED;
	}


	public boolean isNeverEnabled()
	{
		return state == AutoEnableMode.NEVER_ENABLED;
	}


	public void setGlobalDefault()
	{
		state = AutoEnableMode.GLOBAL_DEFAULT;
	}


	public void setNeverEnabled()
	{
		state = AutoEnableMode.NEVER_ENABLED;
	}


	public void setAlwaysEnabled()
	{
		state = AutoEnableMode.ALWAYS_ENABLED;
	}


	public boolean isDefaultAlwaysEnabled()
	{
		return defaultState == AutoEnableMode.ALWAYS_ENABLED;
	}


	/**
	 * Sets both flags from the parsed setting; for example, ALWAYS_ENABLED_FOR_DELETION gives
	 * deletion true and update false, and the mode stays as it is.
	 */
	public void parseSetting( final String value )
	{
		final var setting = AutoEnableSetting.fromString( value );
		deletionEnabled = setting == AutoEnableSetting.ALWAYS_ENABLED_FOR_UPDATE_AND_DELETION ||
				setting == AutoEnableSetting.ALWAYS_ENABLED_FOR_DELETION;
		updateEnabled = setting == AutoEnableSetting.ALWAYS_ENABLED_FOR_UPDATE_AND_DELETION ||
				setting == AutoEnableSetting.ALWAYS_ENABLED_FOR_UPDATE;
	}


	public AutoEnableSetting toSetting()
	{
		// Built from the raw flags, so the result ignores the current mode; note that the update
		// flag is passed first.
		return AutoEnableSetting.fromBooleans( updateEnabled, deletionEnabled );
	}


	public AutoEnableMode getState()
	{
		return state;
	}
}

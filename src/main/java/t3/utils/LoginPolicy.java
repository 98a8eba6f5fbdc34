package t3.utils;

import java.time.Instant;

/**
 * Decides at start whether the user must sign in.
 */
public final class LoginPolicy
{
	private LoginPolicy()
	{
	}

	/**
	 * Sign-in is asked for when the licence requires a signed-in user and either the user never
	 * signed in or the licence is not valid, so signing in may refresh it.
	 */
	public static boolean shouldShowLogin(Instant lastLoginTime, boolean loginRequired, boolean licenseInvalid)
	{
		return loginRequired && (lastLoginTime == null || licenseInvalid);
	}
}

/*
 * Maps Windows version information to a named release. fromOSVersionString first accepts an
 * os.name of "Windows 11", ignoring case, then parses the version text and tests the thresholds
 * from TEN down to SEVEN, so the first one reached wins. versionText is static and records the
 * last non-blank input.
 */
package t3.utils.osversion;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.utils.connman.version.KernelVersion;

public enum WindowsVersion implements OsVersion
{
	/**
	 * ELEVEN's release version is never used in comparisons; this release is chosen only through
	 * isWindows11.
	 */
	ELEVEN("11", KernelVersion.parse("10.0.22000")),
	TEN("10", KernelVersion.of(10, 0)),
	EIGHT_ONE("8.1", KernelVersion.of(6, 3)),
	EIGHT("8", KernelVersion.of(6, 2)),
	SEVEN("7", KernelVersion.of(6, 1)),
	UNKNOWN("Unknown Windows Version", null);

	private final KernelVersion releaseVersion;
	private final String version;
	private static String versionText;

	WindowsVersion(String version, KernelVersion releaseVersion)
	{
		this.version = version;
		this.releaseVersion = releaseVersion;
	}

	public static WindowsVersion fromOSVersionString(String windowsVersionText,
	                                                 String windowsOsName)
	{
		if (StringUtils.isBlank(windowsVersionText))
		{
			Logger.warn("Blank os.version string");
			return UNKNOWN;
		}

		versionText = windowsVersionText;

		// The name check needs non-blank version text, because blank text already returned UNKNOWN
		// above.
		if (isWindows11(windowsOsName))
		{
			return ELEVEN;
		}

		KernelVersion kernelVersion;
		try
		{
			kernelVersion = KernelVersion.parse(windowsVersionText);
		}
		catch (Exception e)
		{
			Logger.warn("Failed to extract kernel version: " + windowsVersionText);
			return UNKNOWN;
		}

		// For example, "6.3" misses 10.0, reaches 6.3, and returns EIGHT_ONE; anything below 6.1
		// returns UNKNOWN.
		if (kernelVersion.isAtLeast(TEN.releaseVersion))
		{
			return TEN;
		}
		if (kernelVersion.isAtLeast(EIGHT_ONE.releaseVersion))
		{
			return EIGHT_ONE;
		}
		if (kernelVersion.isAtLeast(EIGHT.releaseVersion))
		{
			return EIGHT;
		}
		if (kernelVersion.isAtLeast(SEVEN.releaseVersion))
		{
			return SEVEN;
		}
		return UNKNOWN;
	}

	private static boolean isWindows11(String windowsOsName)
	{
		if (StringUtils.isBlank(windowsOsName))
		{
			Logger.warn("Blank os.name string");
			return false;
		}

		return "Windows 11".equalsIgnoreCase(windowsOsName);
	}

	@Override
	public String getVersionName()
	{
		return version;
	}


	@Override
	public String getOSInfo()
	{
		if (WindowsVersion.UNKNOWN.equals(this))
		{
			return WindowsVersion.UNKNOWN.version;
		}
		return "Windows " + this.version;
	}


	@Override
	public String getVersionText()
	{
		return versionText;
	}

}

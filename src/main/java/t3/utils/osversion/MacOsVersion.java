/*
 * Maps a macOS product version string to a named release. getVersionFromProcess runs sw_vers
 * -productVersion and passes its first output line to fromOSVersionString. That method parses the
 * text as a KernelVersion and tests the thresholds from newest to oldest, so the first threshold
 * reached wins. versionText is static, so every constant reports the last non-blank input given to
 * any of them.
 */
package t3.utils.osversion;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.utils.connman.version.KernelVersion;

public enum MacOsVersion implements OsVersion
{
	SONOMA("Sonoma", KernelVersion.of(14, 0)),
	VENTURA("Ventura", KernelVersion.of(13, 0)),
	MONTEREY("Monterey", KernelVersion.of(12, 0)),
	/**
	 * Big Sur uses 10.16 as its threshold. A reported 10.16 lands here, and so does any 11.x,
	 * which falls below Monterey's 12.0.
	 */
	BIGSUR("Big Sur", KernelVersion.of(10, 16)),
	CATALINA("Catalina", KernelVersion.of(10, 15)),
	MOJAVE("Mojave", KernelVersion.of(10, 14)),
	HIGH_SIERRA("High Sierra", KernelVersion.of(10, 13)),
	SIERRA("Sierra", KernelVersion.of(10, 12)),
	UNKNOWN("Unknown MacOS Version", null);

	private final KernelVersion minKernelVersion;
	private final String codeName;
	private static String versionText;

	MacOsVersion(String codeName, KernelVersion minKernelVersion)
	{
		this.codeName = codeName;
		this.minKernelVersion = minKernelVersion;
	}

	public static MacOsVersion getVersionFromProcess()
	{
		List<String> output;
		try
		{
			output = ProcessRunner.runCommand(List.of( "sw_vers", "-productVersion" ));
			// Empty output skips parsing and ends at UNKNOWN.
			if (!output.isEmpty())
			{
				return MacOsVersion.fromOSVersionString(output.get(0));
			}
		}
		catch (IOException | InterruptedException e)
		{
			Logger.warn(e, "Cannot run command to get MacOS version");
		}
		return MacOsVersion.UNKNOWN;
	}

	public static MacOsVersion fromOSVersionString(String macOsVersionText)
	{
		if (StringUtils.isBlank(macOsVersionText))
		{
			Logger.warn("Blank os.version string");
			return MacOsVersion.UNKNOWN;
		}

		// Stored before parsing, so text that fails to parse is still kept as the version text.
		versionText = macOsVersionText;

		KernelVersion kernelVersion;
		try
		{
			kernelVersion = KernelVersion.parse(macOsVersionText);
		}
		catch (Exception e)
		{
			Logger.warn("Failed to extract kernel version: " + macOsVersionText);
			return MacOsVersion.UNKNOWN;
		}

		// The order matters because each threshold is a lower bound. For example, "13.5.1" misses
		// 14.0, reaches 13.0, and returns VENTURA.
		if (kernelVersion.isAtLeast(SONOMA.minKernelVersion))
		{
			return SONOMA;
		}

		if (kernelVersion.isAtLeast(VENTURA.minKernelVersion))
		{
			return VENTURA;
		}

		if (kernelVersion.isAtLeast(MONTEREY.minKernelVersion))
		{
			return MONTEREY;
		}

		if (kernelVersion.isAtLeast(BIGSUR.minKernelVersion))
		{
			return BIGSUR;
		}

		if (kernelVersion.isAtLeast(CATALINA.minKernelVersion))
		{
			return CATALINA;
		}

		if (kernelVersion.isAtLeast(MOJAVE.minKernelVersion))
		{
			return MOJAVE;
		}

		if (kernelVersion.isAtLeast(HIGH_SIERRA.minKernelVersion))
		{
			return HIGH_SIERRA;
		}

		if (kernelVersion.isAtLeast(SIERRA.minKernelVersion))
		{
			return SIERRA;
		}

		// Anything below 10.12 ends here.
		return MacOsVersion.UNKNOWN;
	}


	@Override
	public String getVersionName()
	{
		return codeName;
	}


	@Override
	public String getOSInfo()
	{
		// UNKNOWN returns its bare name, without the "MacOS " prefix.
		if (MacOsVersion.UNKNOWN.equals(this))
		{
			return MacOsVersion.UNKNOWN.codeName;
		}
		return "MacOS " + this.codeName;
	}


	@Override
	public String getVersionText()
	{
		return versionText;
	}

}

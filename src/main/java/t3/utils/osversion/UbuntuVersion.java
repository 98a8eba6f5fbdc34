/*
 * Identifies an Ubuntu release in two ways. fromOSVersionString compares a kernel version string
 * against each release's minimum kernel, from newest to oldest. getVersionFromProcess instead runs
 * lsb_release -d and reads the release number from the description line. Like the other OS enums,
 * versionText is static and holds the last text stored by either path.
 */
package t3.utils.osversion;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.utils.connman.version.KernelVersion;

public enum UbuntuVersion implements OsVersion
{
	/**
	 * The kernel minimums are lower bounds tested in this order. For example, "5.4.0-150-generic"
	 * misses 5.15, reaches 5.4, and returns UBUNTU20_04.
	 */
	UBUNTU22_04("22.04", KernelVersion.of(5, 15)),
	UBUNTU20_04("20.04", KernelVersion.of(5, 4)),
	UBUNTU18_04("18.04", KernelVersion.of(4, 15)),
	UBUNTU16_04("16.04", KernelVersion.of(4, 4)),
	UNKNOWN("Unknown Linux Version", null);

	private final String version;
	private final KernelVersion minKernelVersion;
	private static final String UBUNTU = "Ubuntu";
	private static String versionText;

	UbuntuVersion(String version, KernelVersion minKernelVersion)
	{
		this.version = version;
		this.minKernelVersion = minKernelVersion;
	}

	public static UbuntuVersion fromOSVersionString(String ubuntuVersionText)
	{
		if (StringUtils.isBlank(ubuntuVersionText))
		{
			Logger.warn("Blank os.version string");
			return UNKNOWN;
		}

		// Stored before parsing, so unparseable text is still reported by getVersionText.
		versionText = ubuntuVersionText;

		KernelVersion kernelVersion;
		try
		{
			kernelVersion = KernelVersion.parse(ubuntuVersionText);
		}
		catch (Exception e)
		{
			Logger.warn("Failed to extract kernel version: " + ubuntuVersionText);
			return UNKNOWN;
		}

		if (kernelVersion.isAtLeast(UBUNTU22_04.minKernelVersion))
		{
			return UBUNTU22_04;
		}

		if (kernelVersion.isAtLeast(UBUNTU20_04.minKernelVersion))
		{
			return UBUNTU20_04;
		}

		if (kernelVersion.isAtLeast(UBUNTU18_04.minKernelVersion))
		{
			return UBUNTU18_04;
		}

		if (kernelVersion.isAtLeast(UBUNTU16_04.minKernelVersion))
		{
			return UBUNTU16_04;
		}

		return UNKNOWN;
	}

	public static UbuntuVersion getVersionFromProcess()
	{
		try
		{
			List<String> output = ProcessRunner.runCommand(List.of( "lsb_release", "-d" ));
			// Only the first line containing "Ubuntu" is used. If no line matches, versionText is
			// left unchanged and the result is UNKNOWN.
			String ubuntuVersionLine = output.stream().filter(l -> l.contains(UBUNTU)).findFirst().orElse(null);
			if (ubuntuVersionLine != null)
			{
				return extractUbuntuVersionFromLine(ubuntuVersionLine);
			}
		}
		catch (IOException | InterruptedException e)
		{
			Logger.warn(e, "Cannot run run command to get Ubuntu version");
		}
		return UNKNOWN;
	}

	private static UbuntuVersion extractUbuntuVersionFromLine(String ubuntuVersionLine)
	{
		Logger.debug("Ubuntu version: " + ubuntuVersionLine);
		// The text after the first "Ubuntu", without leading whitespace, is compared by prefix.
		// For example, "Description:\tUbuntu 22.04.3 LTS" becomes "22.04.3 LTS", which starts with
		// "22.04".
		versionText = StringUtils.substringAfter(ubuntuVersionLine, UBUNTU).stripLeading();
		if (versionText.startsWith(UBUNTU22_04.version))
		{
			return UBUNTU22_04;
		}
		if (versionText.startsWith(UBUNTU20_04.version))
		{
			return UBUNTU20_04;
		}
		if (versionText.startsWith(UBUNTU18_04.version))
		{
			return UBUNTU18_04;
		}
		if (versionText.startsWith(UBUNTU16_04.version))
		{
			return UBUNTU16_04;
		}

		Logger.debug("Unknown ubuntu version: " + versionText);
		return UNKNOWN;
	}

	@Override
	public String getVersionName()
	{
		return version;
	}


	@Override
	public String getOSInfo()
	{
		// UNKNOWN returns its version field, which holds its display name.
		if (UbuntuVersion.UNKNOWN.equals(this))
		{
			return this.version;
		}
		return "Ubuntu " + this.version;
	}


	@Override
	public String getVersionText()
	{
		return versionText;
	}

}

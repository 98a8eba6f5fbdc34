/*
 * Detects the operating system family from the os.name property on the first get call and caches
 * it in static fields, together with the lower-cased name and a version object. Every family check
 * goes through get, so detection runs on first use. The version checks and getFullName read the
 * cached fields directly and give false or null until something has called get. On Linux and macOS
 * the version comes from a process, falling back to the os.version property; on Windows it comes
 * from that property plus the name.
 */
package t3.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.pmw.tinylog.Logger;

import t3.utils.osversion.MacOsVersion;
import t3.utils.osversion.OsVersion;
import t3.utils.osversion.UbuntuVersion;
import t3.utils.osversion.WindowsVersion;

public enum Platform
{
	WINDOWS,
	MAC,
	LINUX,
	OTHER;

	// =================================================
	// == Static
	// =================================================

	private static String osFullName;

	private static Platform operatingSystem;

	private static OsVersion osVersion;

	public static Platform get()
	{
		if (operatingSystem == null)
		{
			osFullName = System.getProperty("os.name", "generic").toLowerCase();

			// Mac is tested before Windows because "darwin" contains "win" and would otherwise be
			// classed as Windows.
			if ((osFullName.contains("mac")) || (osFullName.contains("darwin")))
			{
				operatingSystem = MAC;
			}
			else if (osFullName.contains("win"))
			{
				operatingSystem = WINDOWS;
			}
			else if (osFullName.contains("nux"))
			{
				// The "nux" substring matches names such as "linux".
				operatingSystem = LINUX;
			}
			else
			{
				operatingSystem = OTHER;
			}

			determineOSVersion();
		}

		return operatingSystem;
	}

	/**
	 * Specific check for MacOS on an ARM (Apple Silicon) chip
	 * @return true if the system is a MacOS with an ARM chip
	 */
	public static boolean isArmMacOs()
	{
		return isMac() && System.getProperty("os.arch").equals("aarch64");
	}

	/**
	 * An instance method that reads the shared static version, so every constant returns the same
	 * value.
	 */
	public OsVersion getVersion()
	{
		return osVersion;
	}

	public static boolean isWindows()
	{
		return WINDOWS.equals(get());
	}

	public static boolean isMac()
	{
		return MAC.equals(get());
	}

	public static boolean isAarch64()
	{
		return System.getProperty("os.arch").equals("aarch64");
	}

	public static boolean isLinux()
	{
		return LINUX.equals(get());
	}

	public static boolean isOther()
	{
		return OTHER.equals(get());
	}

	/**
	 * The name of this platform in the folders of unpacked third-party tools, such as
	 * "windows-x64", "macos-arm64" or "linux-x64". Same as the licence checker's platformId.
	 */
	public static String platformId()
	{
		// OTHER falls into the linux name; a Mac on aarch64 gives "macos-arm64", and any machine
		// not on aarch64 gets x64.
		String os = isWindows() ? "windows" : isMac() ? "macos" : "linux";
		return os + "-" + (isAarch64() ? "arm64" : "x64");
	}

	public static String getFullName()
	{
		return osFullName;
	}

	public static String getComputerName()
	{
		return System.getenv(isWindows() ? "COMPUTERNAME" : "HOSTNAME");
	}

	private static void determineOSVersion()
	{
		String osVersionNumber = System.getProperty("os.version");
		if (LINUX.equals(operatingSystem))
		{
			osVersion = UbuntuVersion.getVersionFromProcess();
			if (UbuntuVersion.UNKNOWN.equals(osVersion))
			{
				osVersion = UbuntuVersion.fromOSVersionString(osVersionNumber);
			}
		}
		else if (MAC.equals(operatingSystem))
		{
			osVersion = MacOsVersion.getVersionFromProcess();
			if (MacOsVersion.UNKNOWN.equals(osVersion))
			{
				osVersion = MacOsVersion.fromOSVersionString(osVersionNumber);
			}
		}
		else if (WINDOWS.equals(operatingSystem))
		{
			osVersion = WindowsVersion.fromOSVersionString(osVersionNumber, osFullName);
		}
		else
		{
			// For OTHER the version stays null, which getOSInfoText handles by printing "unknown".
			Logger.warn("OS name is not known. OS Version is : " + osVersionNumber);
		}
		Logger.info("Detected OS: " + getOSInfoText());
	}

	public static String getOSInfoText()
	{
		if (isOther())
		{
			return "Unknown OS with version: " + (osVersion == null ? "unknown".toString() : osVersion.getVersionName());
		}
		return osVersion.getOSInfo();
	}

	public static boolean isUbuntu20_04()
	{
		if (osVersion instanceof UbuntuVersion)
		{
			return UbuntuVersion.UBUNTU20_04.equals(osVersion);
		}
		return false;
	}

	public static boolean isUbuntu22_04()
	{
		if (osVersion instanceof UbuntuVersion)
		{
			return UbuntuVersion.UBUNTU22_04.equals(osVersion);
		}
		return false;
	}

	public static boolean isUbuntuWayland()
	{
		String waylandName = System.getenv("XDG_SESSION_TYPE");
		if (waylandName == null)
		{
			try
			{
				// When the variable is not in this process's environment, a shell is asked to echo
				// it and the first line of its output is read.
				String[] cmd = {"sh", "-c", "echo $XDG_SESSION_TYPE"};
				Process p = Runtime.getRuntime().exec(cmd);
				BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
				waylandName = r.readLine();
			}
			catch (IOException e)
			{
				Logger.warn(e, "Cannot run run command to get Ubuntu windowing system");
			}
		}
		// A null name, whether from a missing variable or a failed command, counts as not Wayland.
		return waylandName != null ? waylandName.contains("wayland") : false;
	}

	public static boolean isMacOsMonterey()
	{
		if (osVersion instanceof MacOsVersion)
		{
			return MacOsVersion.MONTEREY.equals(osVersion);
		}
		return false;
	}

	public static boolean isMacOsVentura()
	{
		if (osVersion instanceof MacOsVersion)
		{
			return MacOsVersion.VENTURA.equals(osVersion);
		}
		return false;
	}

	public static boolean isMacOsSonoma()
	{
		if (osVersion instanceof MacOsVersion)
		{
			return MacOsVersion.SONOMA.equals(osVersion);
		}
		return false;
	}

	public static boolean isMacCatalinaOrEarlier()
	{
		if (osVersion instanceof MacOsVersion)
		{
			// UNKNOWN is counted as Catalina or earlier as well.
			return MacOsVersion.CATALINA.equals(osVersion) || MacOsVersion.MOJAVE.equals(osVersion)
					|| MacOsVersion.HIGH_SIERRA.equals(osVersion) || MacOsVersion.SIERRA.equals(osVersion)
					|| MacOsVersion.UNKNOWN.equals(osVersion);
		}
		return false;
	}
}

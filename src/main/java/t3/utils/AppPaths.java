package t3.utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

/**
 * Where the application keeps its files. Settings, logs, stores and unpacked tools all live in
 * one directory in the user's home, {@link #settingsFolderName}. The system property
 * {@value #SETTINGS_DIR_PROPERTY} points it elsewhere (tests, portable installs).
 */
public final class AppPaths
{
	/** The name of the settings directory inside the home directory. */
	public static final String settingsFolderName = ".eldanex";

	/** Used as home directory for child processes when user.home is not set. */
	public static final String fallbackHome = System.getProperty("java.io.tmpdir", ".");

	/** System property naming another settings directory. */
	public static final String SETTINGS_DIR_PROPERTY = "eldanex.settings.dir";

	/** System property naming a file the installer left behind, removed after activation. */
	public static final String TEMP_FILE_PROPERTY = "eldanex.temp.file";

	private AppPaths()
	{
	}

	/**
	 * The settings directory, created when missing; null when the home directory is unknown or
	 * the directory cannot be created or written.
	 */
	public static Path getSettingsDirectory()
	{
		String configured = System.getProperty(SETTINGS_DIR_PROPERTY);
		Path directory;
		if (StringUtils.isNotBlank(configured))
		{
			directory = Paths.get(configured);
		}
		else
		{
			String home = System.getProperty("user.home");
			if (home == null)
			{
				return null;
			}
			directory = Paths.get(home, settingsFolderName);
		}
		try
		{
			Files.createDirectories(directory);
		}
		catch (Exception e)
		{
			Logger.error(e, "Cannot create settings directory {0}", directory);
			return null;
		}
		return Files.isWritable(directory) ? directory : null;
	}

	/** The directory of data files; the settings directory. */
	public static Path getDataDirectory()
	{
		return getSettingsDirectory();
	}

	/** Same as {@link #getDataDirectory()}. */
	public static Path getDataDir()
	{
		return getDataDirectory();
	}

	/**
	 * A file in the data directory; null when there is no data directory.
	 */
	public static Path resolve(String fileName)
	{
		Path directory = getDataDirectory();
		return directory == null ? null : directory.resolve(fileName);
	}

	/** Same as {@link #resolve(String)}. */
	public static Path resolvePath(String fileName)
	{
		return resolve(fileName);
	}

	/** Same as {@link #resolve(String)}. */
	public static Path resolveDataFile(String fileName)
	{
		return resolve(fileName);
	}

	/** Same as {@link #resolve(String)}. */
	public static Path getPath(String fileName)
	{
		return resolve(fileName);
	}

	/**
	 * A file in the settings directory; null when there is no settings directory.
	 */
	public static Path getSettingsFile(String fileName)
	{
		Path directory = getSettingsDirectory();
		return directory == null ? null : directory.resolve(fileName);
	}

	/**
	 * The file the installer asked to remove after activation, or null when it named none.
	 */
	public static Path getTempFile()
	{
		String path = System.getProperty(TEMP_FILE_PROPERTY);
		return StringUtils.isBlank(path) ? null : Paths.get(path);
	}

	/**
	 * The mongosh executable shipped next to the application in its "mongosh" folder.
	 */
	public static Path getBundledMongoshPath()
	{
		String executable = Platform.isWindows() ? "mongosh.exe" : "mongosh";
		return getInstallDirectory().resolve("mongosh").resolve("bin").resolve(executable);
	}

	/**
	 * The directory the application runs from: the one holding its jar or class folder.
	 */
	private static Path getInstallDirectory()
	{
		try
		{
			File location = new File(AppPaths.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return (location.isFile() ? location.getParentFile() : location).toPath();
		}
		catch (Exception e)
		{
			return Paths.get(System.getProperty("user.dir", "."));
		}
	}
}

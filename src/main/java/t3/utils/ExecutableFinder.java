package t3.utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;

/**
 * Finds programs in the directories of the PATH environment variable, as a shell does.
 */
public final class ExecutableFinder
{
	private ExecutableFinder()
	{
	}

	/**
	 * @return the absolute path of the first executable file of that name (on Windows also with
	 * ".exe"), or an empty string when there is none.
	 */
	public static String findOnPath(String name)
	{
		String path = System.getenv("PATH");
		if (StringUtils.isBlank(path) || StringUtils.isBlank(name))
		{
			return "";
		}
		String[] names = Platform.isWindows() && !name.toLowerCase().endsWith(".exe")
				? new String[] { name + ".exe", name } : new String[] { name };
		for (String directory : path.split(File.pathSeparator))
		{
			if (directory.isBlank())
			{
				continue;
			}
			for (String candidateName : names)
			{
				Path candidate = Paths.get(directory, candidateName);
				if (Files.isRegularFile(candidate) && Files.isExecutable(candidate))
				{
					return candidate.toAbsolutePath().toString();
				}
			}
		}
		return "";
	}
}

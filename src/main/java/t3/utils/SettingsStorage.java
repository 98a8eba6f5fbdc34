package t3.utils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * Reads and writes small settings files holding one map as XML, keeping the value types
 * (numbers stay Integer or Long).
 */
public final class SettingsStorage
{
	private static final SettingsStorage INSTANCE = new SettingsStorage();

	public static SettingsStorage getInstance()
	{
		return INSTANCE;
	}

	/**
	 * @return the map in the file, or null when the file is missing or cannot be read.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> read(Path file)
	{
		if (file == null || !Files.exists(file))
		{
			return null;
		}
		try
		{
			return (Map<String, Object>) XStreamProvider.get().fromXML(Files.readString(file, StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			Logger.warn(e, "Cannot read settings file {0}", file);
			return null;
		}
	}

	/**
	 * @return true when the file was written; failures are logged.
	 */
	public boolean write(Path file, Map<String, ?> data)
	{
		try
		{
			Files.createDirectories(file.toAbsolutePath().getParent());
			Files.writeString(file, XStreamProvider.get().toXML(data), StandardCharsets.UTF_8);
			return true;
		}
		catch (Exception e)
		{
			Logger.error(e, "Cannot write settings file {0}", file);
			return false;
		}
	}
}

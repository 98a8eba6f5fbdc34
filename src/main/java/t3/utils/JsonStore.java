package t3.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * Reads and writes small stores holding one JSON object, such as the recent items.
 */
public final class JsonStore
{
	private static final JsonStore INSTANCE = new JsonStore();

	private final ObjectMapper mapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);

	public static JsonStore getInstance()
	{
		return INSTANCE;
	}

	/**
	 * @return the object in the file, or null when the file is missing or cannot be read.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> load(Path file)
	{
		if (file == null || !Files.exists(file))
		{
			return null;
		}
		try
		{
			return mapper.readValue(file.toFile(), Map.class);
		}
		catch (Exception e)
		{
			Logger.warn(e, "Cannot read {0}", file);
			return null;
		}
	}

	/**
	 * @return true when the file was written; failures are logged.
	 */
	public boolean save(Path file, Map<?, ?> data)
	{
		if (file == null)
		{
			return false;
		}
		try
		{
			Files.createDirectories(file.toAbsolutePath().getParent());
			mapper.writeValue(file.toFile(), data);
			return true;
		}
		catch (Exception e)
		{
			Logger.error(e, "Cannot write {0}", file);
			return false;
		}
	}
}

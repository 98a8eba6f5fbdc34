package t3.utils;

import java.nio.file.Path;
import java.util.Set;

/**
 * A command line tool of the MongoDB distribution: where it is, the options it supports and
 * properties read from it.
 */
public interface ToolExecutable
{
	Path getPath();

	boolean supportsOption(String optionName);

	Set<String> getSupportedOptions();

	Object getProperty(String name);

	Object setProperty(String name, Object value);

	Set<String> getPropertyNames();
}

package t3.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks names the user gives to databases, collections, fields and SQL tables against the rules
 * of MongoDB and SQL, and turns names into safe file names. The checks return messages meant for
 * the user; an empty result means the name is fine.
 */
public final class Identifiers
{
	public static final String INVALID_PATH_MESSAGE = "The path is not valid. It must not contain any of the characters < > : \" | ? *";

	/** Characters MongoDB does not allow in database names (on any platform). */
	private static final String DATABASE_INVALID_CHARS = "/\\. \"$*<>:|?";

	/** Characters file systems do not allow in file names. */
	private static final String FILE_NAME_INVALID_CHARS = "/\\:*?\"<>|";

	/** MongoDB limits database names to 64 bytes and namespaces to 255 bytes. */
	private static final int MAX_DATABASE_NAME_BYTES = 64;
	private static final int MAX_NAMESPACE_BYTES = 255;

	private Identifiers()
	{
	}

	// =================================================
	// == MongoDB names
	// =================================================

	/**
	 * The characters of the name MongoDB does not allow in database names.
	 */
	public static Set<Character> findInvalidCharacters(String name)
	{
		Set<Character> invalid = new LinkedHashSet<>();
		for (char c : StringUtils.defaultString(name).toCharArray())
		{
			if (DATABASE_INVALID_CHARS.indexOf(c) >= 0 || c == '\0')
			{
				invalid.add(c);
			}
		}
		return invalid;
	}

	public static List<String> validateDatabaseName(String name)
	{
		List<String> problems = new ArrayList<>();
		if (StringUtils.isEmpty(name))
		{
			problems.add("The database name must not be empty.");
			return problems;
		}
		Set<Character> invalid = findInvalidCharacters(name);
		if (!invalid.isEmpty())
		{
			problems.add("The database name must not contain " + describe(invalid) + ".");
		}
		if (name.getBytes(StandardCharsets.UTF_8).length >= MAX_DATABASE_NAME_BYTES)
		{
			problems.add("The database name must be shorter than " + MAX_DATABASE_NAME_BYTES + " bytes.");
		}
		return problems;
	}

	/** Same as {@link #validateDatabaseName(String)}. */
	public static List<String> findProblems(String name)
	{
		return validateDatabaseName(name);
	}

	public static List<String> validateCollectionName(String name)
	{
		List<String> problems = new ArrayList<>();
		if (StringUtils.isEmpty(name))
		{
			problems.add("The collection name must not be empty.");
			return problems;
		}
		if (name.indexOf('$') >= 0)
		{
			problems.add("The collection name must not contain '$'.");
		}
		if (name.indexOf('\0') >= 0)
		{
			problems.add("The collection name must not contain the null character.");
		}
		if (name.startsWith("system."))
		{
			problems.add("Collection names starting with 'system.' are reserved for MongoDB.");
		}
		if (name.startsWith(".") || name.endsWith("."))
		{
			problems.add("The collection name must not start or end with '.'.");
		}
		return problems;
	}

	/**
	 * The first problem of a collection, view or bucket name, if any.
	 */
	public static Optional<String> validateName(String name)
	{
		return validateCollectionName(name).stream().findFirst();
	}

	/**
	 * Whether database and collection name together fit the namespace limit of the server.
	 */
	public static Optional<String> checkNamespace(Object connection, String databaseName, String collectionName)
	{
		String namespace = StringUtils.defaultString(databaseName) + "." + StringUtils.defaultString(collectionName);
		if (namespace.getBytes(StandardCharsets.UTF_8).length > MAX_NAMESPACE_BYTES)
		{
			return Optional.of("Database and collection name together must not be longer than " + MAX_NAMESPACE_BYTES + " bytes.");
		}
		return Optional.empty();
	}

	/**
	 * A collection name the target cannot take because MongoDB reserves it.
	 */
	public static Optional<String> findCollectionNameConflict(Object connectionContext, String databaseName, String collectionName)
	{
		if (collectionName != null && collectionName.startsWith("system."))
		{
			return Optional.of("The collection " + databaseName + "." + collectionName + " is reserved for MongoDB.");
		}
		return Optional.empty();
	}

	/**
	 * Problems of a document field name; context names where the field is, for the message.
	 */
	public static List<String> validateFieldName(String name, String context)
	{
		List<String> problems = new ArrayList<>();
		if (StringUtils.isEmpty(name))
		{
			problems.add("A field name in " + context + " is empty.");
			return problems;
		}
		if (name.startsWith("$"))
		{
			problems.add("The field name '" + name + "' in " + context + " must not start with '$'.");
		}
		if (name.indexOf('.') >= 0)
		{
			problems.add("The field name '" + name + "' in " + context + " must not contain '.'.");
		}
		return problems;
	}

	// =================================================
	// == SQL names
	// =================================================

	/**
	 * Problems of a SQL table name: it must start with a letter or underscore and contain only
	 * letters, digits and underscores, so it needs no quoting in any dialect.
	 */
	public static List<String> validateSqlName(String name)
	{
		List<String> problems = new ArrayList<>();
		if (StringUtils.isEmpty(name))
		{
			problems.add("The SQL table name must not be empty.");
			return problems;
		}
		if (!(Character.isLetter(name.charAt(0)) || name.charAt(0) == '_'))
		{
			problems.add("The SQL table name '" + name + "' should start with a letter or '_'.");
		}
		if (!name.chars().allMatch(c -> Character.isLetterOrDigit(c) || c == '_'))
		{
			problems.add("The SQL table name '" + name + "' should contain only letters, digits and '_'.");
		}
		return problems;
	}

	// =================================================
	// == File names
	// =================================================

	/**
	 * The name with every character file systems reject replaced.
	 */
	public static String sanitize(String name, String replacement)
	{
		if (name == null)
		{
			return null;
		}
		StringBuilder result = new StringBuilder(name.length());
		for (char c : name.toCharArray())
		{
			if (FILE_NAME_INVALID_CHARS.indexOf(c) >= 0 || Character.isISOControl(c))
			{
				result.append(replacement);
			}
			else
			{
				result.append(c);
			}
		}
		return result.toString();
	}

	/** Same as {@link #sanitize(String, String)}. */
	public static String normalize(String name, String replacement)
	{
		return sanitize(name, replacement);
	}

	/** Same as {@link #sanitize(String, String)}. */
	public static String replaceInvalidChars(String name, String replacement)
	{
		return sanitize(name, replacement);
	}

	/**
	 * A path segment for exported files: the characters file systems reject become "_".
	 */
	public static String escapeFileName(String name, Object format)
	{
		return sanitize(name, "_");
	}

	private static String describe(Set<Character> chars)
	{
		StringBuilder text = new StringBuilder();
		for (char c : chars)
		{
			if (text.length() > 0)
			{
				text.append(", ");
			}
			text.append(c == ' ' ? "spaces" : c == '\0' ? "the null character" : "'" + c + "'");
		}
		return text.toString();
	}
}

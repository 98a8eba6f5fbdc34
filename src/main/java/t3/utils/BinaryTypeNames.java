package t3.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.input.BOMInputStream;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.bson.BsonBinarySubType;
import org.eclipse.jface.viewers.StyledString;

/**
 * Text helpers shared by the value displays, menus and exporters: names of BSON binary subtypes,
 * plural forms of item names, human readable sizes and numbers, file name clean-up and small
 * string operations. All methods are static and accept null where the callers may pass it.
 */
public final class BinaryTypeNames
{
	private static final String ELLIPSIS = "...";

	private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB", "PB" };

	private BinaryTypeNames()
	{
	}

	// =================================================
	// == Binary subtypes
	// =================================================

	/**
	 * The name of a binary subtype, for comments next to generated code. Subtypes without a named
	 * constant are described as user defined or unknown with their hexadecimal value.
	 */
	public static String nameOf(byte type)
	{
		for (BsonBinarySubType subType : BsonBinarySubType.values())
		{
			if (subType.getValue() == type)
			{
				return subType.name();
			}
		}
		// 0x80..0xFF are reserved for user defined subtypes; they are negative as a signed byte.
		return (type < 0 ? "USER_DEFINED " : "UNKNOWN ") + toLiteral(type);
	}

	/**
	 * Same as {@link #nameOf(byte)}; the Python and Ruby generators put it in a trailing comment.
	 */
	public static String describe(byte type)
	{
		return nameOf(type);
	}

	/**
	 * The subtype as a hexadecimal literal such as 0x04, to be cast to byte in generated code.
	 */
	public static String toLiteral(byte type)
	{
		return String.format("0x%02X", type & 0xFF);
	}

	/**
	 * Same as {@link #toLiteral(byte)}; the shell code writer casts it to byte.
	 */
	public static String typeName(byte type)
	{
		return toLiteral(type);
	}

	/**
	 * The BSON type name of a number, as the documents view shows it next to the value.
	 */
	public static String typeName(Number value)
	{
		if (value instanceof Integer || value instanceof Short || value instanceof Byte)
		{
			return "Int32";
		}
		if (value instanceof Long)
		{
			return "Int64";
		}
		if (value instanceof BigDecimal || value instanceof org.bson.types.Decimal128)
		{
			return "Decimal128";
		}
		return "Double";
	}

	// =================================================
	// == Plural forms
	// =================================================

	/**
	 * The plural of an English noun: "Query" gives "Queries", "Index" gives "Indexes".
	 */
	private static String plural(String word)
	{
		if (StringUtils.isEmpty(word))
		{
			return word;
		}
		String lower = word.toLowerCase(Locale.ROOT);
		if (lower.endsWith("y") && lower.length() > 1 && "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0)
		{
			return word.substring(0, word.length() - 1) + (Character.isUpperCase(word.charAt(word.length() - 1)) ? "IES" : "ies");
		}
		if (lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("ch") || lower.endsWith("sh"))
		{
			return word + "es";
		}
		return word + "s";
	}

	/**
	 * The word itself when singular is true, else its plural.
	 */
	public static String pluralize(String word, boolean singular)
	{
		return singular ? word : plural(word);
	}

	/** Same as {@link #pluralize(String, boolean)}, for menu texts. */
	public static String inflect(String word, boolean singular)
	{
		return pluralize(word, singular);
	}

	/** Same as {@link #pluralize(String, boolean)}, for menu texts. */
	public static String formatName(String word, boolean singular)
	{
		return pluralize(word, singular);
	}

	/** Same as {@link #pluralize(String, boolean)}, for menu texts. */
	public static String displayName(String word, boolean singular)
	{
		return pluralize(word, singular);
	}

	/** Same as {@link #pluralize(String, boolean)}, for menu texts. */
	public static String singularOrPlural(String word, boolean singular)
	{
		return pluralize(word, singular);
	}

	/**
	 * The word in the form that matches the count, without the count: 1 gives the word, any other
	 * count its plural.
	 */
	public static String pluralize(String word, long count)
	{
		return pluralize(word, count == 1);
	}

	/** Same as {@link #pluralize(String, long)}. */
	public static String pluralForm(String word, int count)
	{
		return pluralize(word, count == 1);
	}

	/**
	 * The count followed by the word in the matching form: "1 file", "3 files".
	 */
	public static String pluralize(int count, String word)
	{
		return count + " " + pluralize(word, count == 1);
	}

	/** Same as {@link #pluralize(int, String)}. */
	public static String formatCount(Integer count, String word)
	{
		return pluralize(count, word);
	}

	// =================================================
	// == Numbers and sizes
	// =================================================

	/**
	 * A byte count in the largest unit that keeps the value at least 1, with one decimal: "512 B",
	 * "1.5 KB", "2.0 GB".
	 */
	public static String formatSize(long bytes)
	{
		if (bytes < 1024 && bytes > -1024)
		{
			return bytes + " " + SIZE_UNITS[0];
		}
		double value = bytes;
		int unit = 0;
		while (Math.abs(value) >= 1024 && unit < SIZE_UNITS.length - 1)
		{
			value /= 1024;
			unit++;
		}
		return String.format(Locale.ROOT, "%.1f %s", value, SIZE_UNITS[unit]);
	}

	/** Same as {@link #formatSize(long)}; null gives an empty string. */
	public static String formatSize(Number bytes)
	{
		return bytes == null ? "" : formatSize(bytes.longValue());
	}

	/** Same as {@link #formatSize(long)}. */
	public static String formatBytes(long bytes)
	{
		return formatSize(bytes);
	}

	/** Same as {@link #formatSize(long)}. */
	public static String formatLength(long bytes)
	{
		return formatSize(bytes);
	}

	/** Same as {@link #formatSize(long)}. */
	public static String format(long bytes)
	{
		return formatSize(bytes);
	}

	/** Same as {@link #formatSize(Number)}. */
	public static String format(Number bytes)
	{
		return formatSize(bytes);
	}

	/**
	 * A number with grouping separators, with at most two decimals for fractions. Null gives an
	 * empty string.
	 */
	public static String formatNumber(Number value)
	{
		if (value == null)
		{
			return "";
		}
		NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
		format.setMaximumFractionDigits(2);
		return format.format(value);
	}

	/**
	 * A decimal value with at most two decimals and no grouping, for chart axes.
	 */
	public static String formatDecimal(double value)
	{
		return new DecimalFormat("0.##", java.text.DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	/**
	 * A number for a text field; null gives an empty text.
	 */
	public static String toText(Object value)
	{
		return value == null ? "" : value.toString();
	}

	/**
	 * Parses a numeric literal: an integer that fits an int or long stays integral, anything else
	 * becomes a double.
	 */
	public static Number parse(String literal)
	{
		String text = literal.trim();
		try
		{
			long value = Long.parseLong(text);
			if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE)
			{
				return (int) value;
			}
			return value;
		}
		catch (NumberFormatException e)
		{
			return Double.parseDouble(text);
		}
	}

	// =================================================
	// == Strings
	// =================================================

	/**
	 * A display string of a value: null stays null, anything else is its string form.
	 */
	public static String toDisplayString(Object value)
	{
		return value == null ? null : value.toString();
	}

	/** Same as {@link #toDisplayString(Object)}, for values evaluated by the shell parser. */
	public static String toStringValue(Object value)
	{
		return toDisplayString(value);
	}

	/**
	 * The text of a JavaScript literal with its escape sequences resolved; surrounding quotes are
	 * kept for the caller to remove.
	 */
	public static String parseLiteral(String text)
	{
		return text == null ? null : StringEscapeUtils.unescapeEcmaScript(text.trim());
	}

	/**
	 * Shortens text longer than maxLength to maxLength characters ending in "...".
	 */
	public static String abbreviate(String text, int maxLength)
	{
		if (text == null || text.length() <= maxLength)
		{
			return text;
		}
		if (maxLength <= ELLIPSIS.length())
		{
			return text.substring(0, Math.max(0, maxLength));
		}
		return text.substring(0, maxLength - ELLIPSIS.length()) + ELLIPSIS;
	}

	/**
	 * Shortens a file name for dialog texts to 40 characters.
	 */
	public static String abbreviate(String text)
	{
		return abbreviate(text, 40);
	}

	/** Same as {@link #abbreviate(String, int)}. */
	public static String truncate(String text, int maxLength)
	{
		return abbreviate(text, maxLength);
	}

	/**
	 * Joins at most limit items with the separator; the caller adds a marker for the rest.
	 */
	public static String join(String separator, List<String> items, int limit)
	{
		return String.join(separator, items.subList(0, Math.min(limit, items.size())));
	}

	/**
	 * Text with Windows line breaks and a leading byte order mark removed, as the editors expect.
	 */
	public static String normalize(String text)
	{
		if (text == null)
		{
			return "";
		}
		String result = text.startsWith("\uFEFF") ? text.substring(1) : text;
		return result.replace("\r\n", "\n");
	}

	/**
	 * Makes name unique against the names already used by appending _1, _2, ...
	 */
	public static String makeUnique(String name, Set<String> usedNames)
	{
		if (!usedNames.contains(name))
		{
			return name;
		}
		int suffix = 1;
		while (usedNames.contains(name + "_" + suffix))
		{
			suffix++;
		}
		return name + "_" + suffix;
	}

	/**
	 * Replaces every occurrence of the given characters in text with the replacement.
	 */
	public static String replaceChars(Object text, String replacement, List<Character> chars)
	{
		String value = String.valueOf(text);
		StringBuilder result = new StringBuilder(value.length());
		for (char c : value.toCharArray())
		{
			if (chars.contains(c))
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

	/**
	 * Replaces the given characters at the end of text with the replacement, one replacement per
	 * character; the same characters elsewhere are kept. Windows drops trailing dots and spaces
	 * from file names, so exports replace them.
	 */
	public static String replaceTrailingChars(Object text, String replacement, List<Character> chars)
	{
		String value = String.valueOf(text);
		int end = value.length();
		while (end > 0 && chars.contains(value.charAt(end - 1)))
		{
			end--;
		}
		StringBuilder result = new StringBuilder(value.substring(0, end));
		for (int i = end; i < value.length(); i++)
		{
			result.append(replacement);
		}
		return result.toString();
	}

	/**
	 * Offsets at which pattern occurs in text, overlapping occurrences included.
	 */
	public static List<Integer> indexesOf(String text, String pattern)
	{
		List<Integer> offsets = new ArrayList<>();
		if (text == null || StringUtils.isEmpty(pattern))
		{
			return offsets;
		}
		int index = text.indexOf(pattern);
		while (index >= 0)
		{
			offsets.add(index);
			index = text.indexOf(pattern, index + 1);
		}
		return offsets;
	}

	/**
	 * A name qualified by its kind for help and tab registration: "name (kind)", or the name alone
	 * when the kind is null.
	 */
	public static String qualify(String name, Object kind)
	{
		return kind == null ? name : name + " (" + kind.toString().toLowerCase(Locale.ROOT) + ")";
	}

	/**
	 * A link text for SWT Link widgets pointing at the given address.
	 */
	public static String toLinkText(Object link)
	{
		return "<a href=\"" + link + "\">Upgrade to unlock</a>";
	}

	// =================================================
	// == Styled labels
	// =================================================

	/**
	 * The name followed by its description in the qualifier style; without a description the
	 * name alone.
	 */
	public static StyledString toStyledString(String name, String description)
	{
		StyledString styled = new StyledString(StringUtils.defaultString(name));
		if (StringUtils.isNotBlank(description))
		{
			styled.append(" (" + description + ")", StyledString.QUALIFIER_STYLER);
		}
		return styled;
	}

	/**
	 * The name followed by its type in the qualifier style.
	 */
	public static StyledString styled(String name, Object type)
	{
		return toStyledString(name, type == null ? null : type.toString().toLowerCase(Locale.ROOT));
	}

	/**
	 * An item's alias with its real name in the qualifier style, or the name alone when it has no
	 * alias.
	 */
	public static StyledString styledLabel(String name, String alias)
	{
		if (StringUtils.isBlank(alias))
		{
			return new StyledString(StringUtils.defaultString(name));
		}
		return toStyledString(alias, name);
	}

	// =================================================
	// == Files
	// =================================================

	/**
	 * A file name without its last extension.
	 */
	public static String stripExtension(String fileName)
	{
		if (fileName == null)
		{
			return null;
		}
		int dot = fileName.lastIndexOf('.');
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}

	/**
	 * The file name part of a path, or an empty string for none.
	 */
	public static String fileNameOf(Path path)
	{
		return path == null || path.getFileName() == null ? "" : path.getFileName().toString();
	}

	/**
	 * A file name made of the item name with the characters that file systems reject replaced by
	 * underscores.
	 */
	public static String toFileName(String name)
	{
		return StringUtils.defaultString(name).replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
	}

	/**
	 * Writes text to a new temporary file in UTF-8.
	 */
	public static File writeTempFile(String content, String prefix, String suffix) throws IOException
	{
		File file = File.createTempFile(prefix, suffix);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Writes text to the file at path in UTF-8, replacing its content.
	 */
	public static void write(String path, String contents) throws IOException
	{
		Files.write(Paths.get(path), StringUtils.defaultString(contents).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A buffered UTF-8 reader; a leading byte order mark is skipped unless keepBom is true.
	 */
	public static Reader newReader(InputStream in, boolean keepBom) throws IOException
	{
		InputStream source = keepBom ? in : BOMInputStream.builder().setInputStream(in).get();
		return new BufferedReader(new InputStreamReader(source, StandardCharsets.UTF_8));
	}
}

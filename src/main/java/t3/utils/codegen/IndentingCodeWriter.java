/*
 * Tracks indentation, line count and column while text is appended to a caller's buffer, and
 * collects import and reference names. Indent levels sit on a stack of absolute widths. endLine
 * flushes queued suffixes, writes the newline plus the current indent and resets the column, and
 * appendText routes each embedded newline through endLine.
 */
package t3.utils.codegen;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;

import t3.utils.ad.settings.ShellSettings;
import t3.utils.export.format.context.ExportContext;

public class IndentingCodeWriter extends ExportContext
{

	@Override
	public String getNewline()
	{
		return System.lineSeparator();
	}

	@Override
	public String getIndent()
	{
		return StringUtils.repeat(" ", currentIndent());
	}

	/**
	 * Holds absolute widths, not steps; an empty stack means zero indent, and each push needs a
	 * matching pop.
	 */
	private Stack indentStack = new Stack();

	@Override
	public void pushIndent()
	{
		indentStack.push(currentIndent() + ShellSettings.getInstance().getIndentSize());
	}

	@Override
	public void popIndent()
	{
		indentStack.pop();
	}
	
	@Override
	public void pushColumn() {
		// Aligns later lines to the current column instead of adding the indent size.
		indentStack.push(column);
	}

	private int currentIndent()
	{
		return indentStack.empty() ? 0 : ((Integer)indentStack.peek()).intValue();
	}

	private int lineCount = 1;
	private int column = 0;

	@Override
	public void appendText(StringBuilder buffer, String text)
	{
		// Each newline in the text ends the current line.
		int start = 0;
		// For "a\nbc", "a" is appended and endLine runs, then "bc" is appended and column grows by
		// 2.
		for (int i = 0; i < text.length(); ++i)
		{
			if (text.charAt(i) == '\n')
			{
				buffer.append(text.substring(start, i));
				endLine(buffer);
				start = i + 1;
			}
		}
		if (start < text.length())
		{
			// Final unfinished line, if any.
			buffer.append(text.substring(start));
			column += text.length() - start;
		}
	}

	public int getLineCount()
	{
		return lineCount;
	}

	private Queue pendingSuffixes = new LinkedList();

	public void queueSuffix(String text)
	{
		pendingSuffixes.add(text);
	}

	public void endLine(StringBuilder buffer)
	{
		while (!pendingSuffixes.isEmpty())
		{
			buffer.append((String)pendingSuffixes.poll());
		}
		buffer.append(getNewline());
		buffer.append(getIndent());
		column = currentIndent();
		lineCount++;
	}

	private Set imports = new HashSet();

	public void addImport(String packageName)
	{
		imports.add(packageName);
	}

	public java.util.stream.Stream getImports()
	{
		// Sorted because the set has no order; duplicates were already collapsed on add.
		return imports.stream()
			.sorted();
	}

	private Set references = new HashSet();

	public void addReference(String path)
	{
		references.add(path);
	}

	public java.util.stream.Stream getReferences()
	{
		return references.stream()
			.sorted();
	}
}

package t3.utils.codegen;

import com.mongodb.client.model.Collation;

import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * This class provides some utility functions used to generate whole
 * program source files.
 */
public abstract class ProgramGenerator extends ShellGeneratorBase
{
	public static final String DEFAULT_CLASS_NAME = "Program";

	/**
	 * Opens a statement block by writing startBlock, and then " {", and
	 * then incrementing the indentation and starting a new line.
	 * 
	 * Note that this method starts the block on the same line as any existing
	 * output.
	 */
	protected void openBlock(String startBlock)
	{
		write(startBlock);
		write(" {");
		// Indent before newLine, because endLine writes the new line's indentation immediately.
		indent();
		newLine();
	}

	/**
	 * Closes a block by outdenting and writing a close brace on a new line.
	 */
	protected void closeBlock()
	{
		// Outdent first so the brace returns to the outer level. The caller is responsible for
		// ending the line after "}".
		outdent();
		newLine();
		write("}");
	}

	protected String formatImports()
	{
		return mapImports((Function<String, String>) (final String value) -> {
			return String.format("import %s;", value);
		});
	}

	protected String joinReferences() {
		return (String)getReferences()
			.collect(Collectors.joining(", "));
	}
	
	/**
	 * Writes a "Collation collation" builder statement for a Collation object
	 * which is not null, setting only the members which are present.
	 * Returns whether the statement spanned further lines, in which case
	 * a new line has been started.
	 * @param collation
	 */
	protected boolean writeCollation(Collation collation)
	{
		boolean printedAnything = false;
		
		// Compared after writing to tell whether any line breaks were emitted.
		int firstLine = getLineCount();
		
		addImport("com.mongodb.client.model.Collation");
		write("Collation collation = Collation.builder()");
		
		// Chained calls are indented one level below the builder line.
		indent();
		
		// Each member that is present gets its own line. Null members are omitted, leaving the
		// builder's defaults in place.
		if (collation.getLocale() != null)
		{
			newLine();
			write(String.format(".locale(\"%s\")", collation.getLocale()));
		}
		
		if (collation.getStrength() != null)
		{
			addImport("com.mongodb.client.model.CollationStrength");
			newLine();
			// name() gives the constant's identifier, which is emitted as
			// CollationStrength.<NAME>.
			write(String.format(".collationStrength(CollationStrength.%s)", collation.getStrength().name()));
		}
		
		if (collation.getCaseLevel() != null)
		{
			newLine();
			write(String.format(".caseLevel(%b)", collation.getCaseLevel()));
		}
		
		if (collation.getCaseFirst() != null)
		{
			addImport("com.mongodb.client.model.CollationCaseFirst");
			newLine();
			write(String.format(".collationCaseFirst(CollationCaseFirst.%s)", collation.getCaseFirst().name()));
		}
		
		if (collation.getNumericOrdering() != null)
		{
			newLine();
			write(String.format(".numericOrdering(%b)", collation.getNumericOrdering()));
		}
		
		if (collation.getAlternate() != null)
		{
			addImport("com.mongodb.client.model.CollationAlternate");
			newLine();
			write(String.format(".collationAlternate(CollationAlternate.%s)", collation.getAlternate().name()));
		}
		
		if (collation.getMaxVariable() != null)
		{
			addImport("com.mongodb.client.model.CollationMaxVariable");
			newLine();
			write(String.format(".collationMaxVariable(CollationMaxVariable.%s)", collation.getMaxVariable().name()));
		}
		
		if (collation.getBackwards() != null)
		{
			newLine();
			write(String.format(".backwards(%b)", collation.getBackwards()));
		}
		
		if (collation.getNormalization() != null)
		{
			newLine();
			write(String.format(".normalization(%b)", collation.getNormalization()));
		}
		
		newLine();
		write(".build();\n");
		
		outdent();
		// The newLine and the "\n" above both advance the count, so this branch is always reached.
		// Outdenting first puts the new line at the outer level.
		if (getLineCount() > firstLine)
		{
			// The builder text spanned further lines, so start a new one.
			newLine();
			printedAnything = true;
		}
		
		return printedAnything;
	}

}

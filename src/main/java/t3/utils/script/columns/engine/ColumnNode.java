package t3.utils.script.columns.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.completion.ColumnInfo;
import t3.utils.completion.CompletionKinds;
import t3.utils.completion.CopyFormat;
import t3.utils.script.completion.engine.CompletionContext;

/**
 * Completion of document field names in a plain text field (a field path box): the word at the
 * caret is matched against the paths of the fields the supplier gives.
 */
public class ColumnNode {

	private final Supplier<DocumentField> fields;

	public ColumnNode(final Supplier<DocumentField> fields) {
		this.fields = fields;
	}

	public CompletionContext analyze(final String text, final int offset) {
		int start = offset;
		while (start > 0 && isPathChar(text.charAt(start - 1))) {
			start--;
		}
		int end = offset;
		while (end < text.length() && isPathChar(text.charAt(end))) {
			end++;
		}
		List<CopyFormat> items = new ArrayList<>();
		DocumentField root = this.fields.get();
		if (root != null) {
			addPaths(root.getChildren(), "", items);
		}
		return new CompletionContext(
				new ColumnInfo(items, text.substring(start, offset), text.substring(start, end), offset, false));
	}

	private static void addPaths(final List children, final String prefix, final List<CopyFormat> items) {
		for (Object child : children) {
			DocumentField2 field = (DocumentField2) child;
			String path = prefix + field.getName();
			items.add(new CopyFormat(path, CompletionKinds.KIND_FIELD_KEY, "", null, path, 0, 0));
			addPaths(field.getChildren(), path + ".", items);
		}
	}

	private static boolean isPathChar(final char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.';
	}
}

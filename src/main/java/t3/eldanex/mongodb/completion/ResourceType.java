package t3.eldanex.mongodb.completion;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.pmw.tinylog.Logger;

/**
 * One entry of the proposal list: its styled label, its rank (by kind) and relevance (how early
 * the typed letters match) for sorting, and two ways to apply it. Plain selection inserts the
 * proposal over the typed prefix; selection with the Ctrl (Cmd) key held overwrites the whole
 * name the caret stands in.
 */
public class ResourceType implements ICompletionProposal, ICompletionProposalExtension2, ICompletionProposalExtension6 {

	private final StyledString label;

	private final int rank;

	private final int relevance;

	private final CompletionProposal insert;

	private final CompletionProposal overwrite;

	private CompletionProposal applied;

	public ResourceType(final StyledString label, final int rank, final int relevance, final CompletionProposal insert,
			final CompletionProposal overwrite) {
		this.label = label;
		this.rank = rank;
		this.relevance = relevance;
		this.insert = insert;
		this.overwrite = overwrite;
		this.applied = insert;
	}

	public int getRank() {
		return this.rank;
	}

	public int getRelevance() {
		return this.relevance;
	}

	@Override
	public void apply(final IDocument document) {
		this.applied = this.insert;
		this.insert.apply(document);
	}

	@Override
	public void apply(final ITextViewer viewer, final char trigger, final int stateMask, final int offset) {
		this.applied = (stateMask & SWT.MOD1) != 0 ? this.overwrite : this.insert;
		this.applied.apply(viewer.getDocument());
	}

	@Override
	public void selected(final ITextViewer viewer, final boolean smartToggle) {
		// nothing is previewed in the editor
	}

	@Override
	public void unselected(final ITextViewer viewer) {
		// nothing is previewed in the editor
	}

	/** The proposal stays in the list while the text typed since the list opened still matches its name. */
	@Override
	public boolean validate(final IDocument document, final int offset, final DocumentEvent event) {
		String name = this.insert.getDisplayString();
		int paren = name.indexOf('(');
		if (paren >= 0) {
			name = name.substring(0, paren);
		}
		try {
			int start = offset;
			while (start > 0 && isNameChar(document.getChar(start - 1))) {
				start--;
			}
			return CompletionProposalBase.matches(document.get(start, offset - start), name);
		} catch (BadLocationException e) {
			Logger.debug(e, "Proposal validation outside the document");
			return false;
		}
	}

	private static boolean isNameChar(final char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}

	@Override
	public Point getSelection(final IDocument document) {
		return this.applied.getSelection(document);
	}

	@Override
	public String getAdditionalProposalInfo() {
		return this.insert.getAdditionalProposalInfo();
	}

	@Override
	public String getDisplayString() {
		return this.insert.getDisplayString();
	}

	@Override
	public StyledString getStyledDisplayString() {
		return this.label != null ? this.label : new StyledString(getDisplayString());
	}

	@Override
	public Image getImage() {
		return this.insert.getImage();
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}
}

package t3.eldanex.mongodb.completion;

import java.util.function.Supplier;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.pmw.tinylog.Logger;

/**
 * Content assist processor of the script editors: proposals come from a completion session, which
 * can be swapped while the editor lives (null while the editor's updates are suspended, which
 * gives no proposals).
 */
public class ContentAssistBase extends AutoActivationProcessor {

    private CompletionSessionBase session;

    /**
     * @param session        completion session, or null for none
     * @param activate       automatically activate completion
     * @param offsetSupplier where the completion source text starts in the viewer (an Integer)
     */
    public ContentAssistBase(final CompletionSessionBase session, boolean activate, final Supplier offsetSupplier) {
        super(activate, offsetSupplier);
        this.session = session;
    }

    /** Replaces the session; the one replaced is disposed. */
    public void setSession(final CompletionSessionBase session) {
        if (this.session != null && this.session != session) {
            this.session.dispose();
        }
        this.session = session;
    }

    public void setAutoActivationStatus(boolean activate) {
        setAutoActivate(activate);
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(final ITextViewer viewer, final int offset) {
        if (session == null) {
            return new ICompletionProposal[0];
        }
        try {
            final int startOffset = (int) offsetSupplier.get();
            return session.proposalsAt(viewer.getTextWidget().getText(), startOffset, offset);
        } catch (Exception e) {
            // The content assistant must never see an exception.
            Logger.error(e, "Failed to compute completion proposals");
            return new ICompletionProposal[0];
        }
    }

    @Override
    public IContextInformation[] computeContextInformation(final ITextViewer viewer, final int offset) {
        if (session == null) {
            return new IContextInformation[0];
        }
        return session.contextInfoAt(viewer.getTextWidget().getText(), (int) offsetSupplier.get(), offset);
    }
}

package t3.eldanex.mongodb.completion;

import java.util.function.Supplier;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Content assist processor base with optional auto-activation.
 *
 */
public class AutoActivationProcessor implements IContentAssistProcessor {

    /**
     * Characters used to trigger the computation of completion proposals.
     */
    private static final char[] completionTriggers = "._$#abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    /**
     * Context information never auto-activates, even when auto-activation is on.
     */
    private static final char[] contextTriggers = {};
    private static final char[] noTriggers = {};

    private boolean autoActivate;

    /**
     * This is a raw supplier; ViewerCompletionProcessor casts its result to int, so it must return
     * an Integer.
     */
    protected final Supplier offsetSupplier;

    /**
     * Initialize internal state.
     *
     * @param activate    automatically activate completion session
     * @param offsetSupplier current starting text viewer offset
     */
    public AutoActivationProcessor(boolean activate, final Supplier offsetSupplier) {
        this.autoActivate = activate;
        this.offsetSupplier = offsetSupplier;
    }

    /**
     * Return the auto-activation state for this engine.
     *
     */
    public boolean isAutoActivate() {
        return autoActivate;
    }

    /**
     * Set the auto-activation state for this engine.
     *
     * @param autoActivate session activation state
     */
    public void setAutoActivate(boolean autoActivate) {
        this.autoActivate = autoActivate;
    }

    /**
     * The base computes nothing; subclasses override this to supply proposals.
     */
    @Override
    public ICompletionProposal[] computeCompletionProposals(final ITextViewer viewer, final int offset) {
        /* noop */
        return new ICompletionProposal[0];
    }

    @Override
    public IContextInformation[] computeContextInformation(final ITextViewer viewer, final int offset) {
        /* noop */
        return new IContextInformation[0];
    }

    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        // When auto-activation is off, the empty array means typing never opens the proposal popup
        // by itself.
        return isAutoActivate() ? completionTriggers : noTriggers;
    }

    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return isAutoActivate() ? contextTriggers : noTriggers;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public IContextInformationValidator getContextInformationValidator() {
        // not implemented
        return null;
    }
}

package t3.eldanex.mongodb.completion;

import java.util.function.Supplier;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.pmw.tinylog.Logger;

/**
 * Embedded text viewer completion processor.
 *
 */
public class ViewerCompletionProcessor extends AutoActivationProcessor {

    /**
     * Completion engine.
     */
    private final ElementCompletion completionEngine;

    /**
     * Initialize internal state.
     *
     * @param completionEngine    completion engine
     * @param activate    automatically activate completion session
     */
    public ViewerCompletionProcessor(final ElementCompletion completionEngine, boolean activate) {
        // A constant start offset of 0 makes the whole widget text the completion source.
        this(completionEngine,
             activate,
             () -> 0);
    }

    /**
     * Initialize the processor with the full text offset supplier.
     *
     * @param completionEngine    completion engine
     * @param activate            automatically activate completion session
     * @param offsetSupplier    current starting text viewer offset
     */
    public ViewerCompletionProcessor(final ElementCompletion completionEngine, boolean activate, final Supplier offsetSupplier) {
        super(activate, offsetSupplier);

        this.completionEngine = completionEngine;
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(final ITextViewer viewer, final int offset) {
        ICompletionProposal[] _proposals = new ICompletionProposal[0];

        try {
            // The supplier must return an Integer; anything else fails the cast and ends in the
            // catch below.
            final int startOffset = (int) offsetSupplier.get();
            final String text = viewer.getTextWidget().getText();

            _proposals = completionEngine.proposalsAt(text, startOffset, offset);
        } catch (Exception e) {
            // Any failure is logged and an empty array is returned, so the content assistant never
            // sees an exception.
            Logger.error(e, "Failed to compute completion proposals");
        }

        return _proposals;
    }
}

package t3.eldanex.mongodb.completion;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.pmw.tinylog.Logger;

import t3.utils.script.columns.engine.ColumnNode;
import t3.utils.script.completion.engine.CompletionContext;

/**
 * Document element completion support logic.
 *
 */
public class ElementCompletion extends CompletionProposalBase {


    /**
     * Columns completion provider.
     */
    private final ColumnNode provider;

    /**
     * Initialize the completion with its metadata provider.
     *
     * @param provider        completion metadata provider
     */
    public ElementCompletion(final ColumnNode provider) {
        this.provider = provider;
    }

    /**
     * Compute completion proposals including details.
     *
     * @param text            completion source text
     * @param startOffset    completion session starting offset
     * @param offset        end completion offset
     * @return a confined completion proposal list
     */
    public ICompletionProposal[] proposalsAt(final String text, int startOffset, final int offset) {
        return proposalsFor(text,
                            startOffset,
                            offset,
                            true);
    }

    /**
     * Filtered completion proposals initializer.
     *
     * @param text            completion source text
     * @param startOffset    completion session starting offset
     * @param offset        end completion offset
     * @param withDetails    whether to include signatures in proposal display text
     * @return a confined completion proposal list
     */
    public ICompletionProposal[] proposalsFor(final String text, int startOffset, final int offset, boolean withDetails) {
        final long _t_0 = System.currentTimeMillis();
        final List proposals = new ArrayList();

        // Only the text from startOffset is analyzed, and the cursor becomes relative to it, so
        // startOffset must lie within text. Indent is 0 below since nothing is prepended.
        final CompletionContext ctx = provider.analyze(text.substring(startOffset), offset - startOffset);

        // A null context gives an empty array.
        if (ctx != null) {
            proposals.addAll(buildProposals(ctx, startOffset, 0, withDetails));

            // buildProposals returns proposals in element order; sorting applies rank, then
            // relevance, then display text.
            proposals.sort(proposalComparator());
        }

        Logger.info("computeCompletionProposals() took " + (System.currentTimeMillis() - _t_0) + "ms");

        return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[proposals.size()]);
    }
}

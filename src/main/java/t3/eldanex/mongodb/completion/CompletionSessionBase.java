package t3.eldanex.mongodb.completion;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.pmw.tinylog.Logger;

import t3.utils.connman.session.ConnectionHandle;
import t3.utils.completion.CommandAnalyzer;
import t3.utils.script.completion.engine.CompletionContext;
import t3.utils.completion.CompletionSource;

/**
 * Completion session backed by a command analyzer.
 *
 */
public class CompletionSessionBase extends CompletionProposalBase {

    /**
     * Completion processing session.
     */
    private CommandAnalyzer session;

    /**
     * Initialize the session and attach the environment to it.
     *
     * @param environment    completion environment
     * @param session        command analyzer
     */
    public CompletionSessionBase(final CompletionSource environment, final CommandAnalyzer session) {
        // The session must be non-null; it is attached to the environment right away.
        this.session = session;
        session.attach(environment);

    }

    /**
     * Dispose the session.
     */
    public void dispose() {
        // A second call does nothing. After disposal only dispose and reset tolerate the null
        // session; the other methods dereference it.
        if (session != null) {
            session.dispose();
            this.session = null;
        }
    }

    /**
     * Return the current element of the session.
     *
     * @return the current element
     */
    public ConnectionHandle getCurrentElement() {
        return session.getCurrentElement();
    }

    /**
     * Attach the input element to this session.
     *
     */
    public void setCurrentElement(final ConnectionHandle element) {
        session.setCurrentElement(element);
    }

    /**
     * Attach the input environment to this session.
     *
     * @param environment    completion environment
     */
    public void attach(final CompletionSource environment) {
        session.attach(environment);
    }

    /**
     * Return the attached completion environment.
     *
     * @return the current completion environment, if any
     */
    public CompletionSource getEnvironment() {
        return session.getEnvironment();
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
        // No context prefix is added, so offsets need no shift.
        return proposalsForText("",
                                text,
                                startOffset,
                                offset,
                                withDetails);
    }

    /**
     * Base generic proposal initializer.
     *
     * @param prefix        additional context prefix
     * @param text            completion source text
     * @param startOffset    completion session starting offset
     * @param offset        end completion offset
     * @param withDetails    whether to include signatures in proposal display text
     * @return a confined completion proposal list
     */
    protected ICompletionProposal[] proposalsForText(final String prefix, final String text, int startOffset, final int offset, boolean withDetails) {
        final long _t_0 = System.currentTimeMillis();
        final List proposals = new ArrayList();

        // The analyzer sees the prefix plus the text from startOffset, with the cursor shifted to
        // match. An empty prefix with startOffset 10 and offset 15 gives cursor 5; a 31-character
        // prefix gives 36.
        final CompletionContext ctx = session.analyze(prefix + text.substring(startOffset),
                                                prefix.length() + offset - startOffset);

        if (ctx != null) {
            // offsets are shifted back by the context prefix length to match the full text
            proposals.addAll(buildProposals(ctx, startOffset, prefix.length(), withDetails));

            // Sorted by rank, then relevance, then display text.
            proposals.sort(proposalComparator());
        }

        Logger.info("computeCompletionProposals() took " + (System.currentTimeMillis() - _t_0) + "ms");

        return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[proposals.size()]);
    }

    /**
     * Return context information; none is provided.
     */
    public IContextInformation[] contextInfoAt(final String text, int startOffset, final int documentOffset) {
        // no support for context info
        return new IContextInformation[0];
    }

    /**
     * Reset the session.
     */
    public void reset() {
        // Does nothing after dispose.
        if (session != null) {
            session.reset();
        }
    }
}

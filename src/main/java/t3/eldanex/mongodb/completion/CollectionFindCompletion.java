package t3.eldanex.mongodb.completion;

import java.util.Arrays;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

import t3.utils.completion.DatabaseCompletionSource;
import t3.utils.completion.ModeFilter;
import t3.utils.completion.QueryMode;

/**
 * Collection completion support logic.
 *
 */
public class CollectionFindCompletion extends CompletionSessionBase {

    /**
     * Collection name for proposal generation.
     */
    private final String collectionName;

    /**
     * Initialize the completion for the environment's collection.
     *
     * @param environment    host environment
     * @param filter        command analyzer
     */
    private CollectionFindCompletion(final DatabaseCompletionSource environment, final ModeFilter filter) {
        super(environment, filter);

        // Read once at construction and embedded in the query prefix built for each request. For
        // "users" that prefix is 31 characters, which shift the analyzer cursor by 31.
        this.collectionName = environment.getCollectionName();
    }

    /**
     * CollectionFindCompletion creator.
     *
     * @param environment    host environment
     * @param mode            query mode
     */
    public static CollectionFindCompletion create(final DatabaseCompletionSource environment, final QueryMode mode) {
        // The mode filter serves as the command analyzer for the session.
        return new CollectionFindCompletion(environment, ModeFilter.forMode(mode));
    }

    /**
     * Overriding implementation.
     *
     * @param text            completion source text
     * @param startOffset    completion session starting offset
     * @param offset        end completion offset
     * @return a confined completion proposal list
     */
    @Override
    public ICompletionProposal[] proposalsAt(final String text, int startOffset, final int offset) {
        // add query context to text before computing element proposals
        return Arrays.stream(proposalsForText("db.getCollection(\"" + collectionName + "\").find(",
                                              text + ")",
                                              startOffset,
                                              offset,
                                              true)).toArray(ICompletionProposal[]::new);
    }
}

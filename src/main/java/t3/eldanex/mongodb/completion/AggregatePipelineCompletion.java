package t3.eldanex.mongodb.completion;

import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import t3.eldanex.gui.aggregation.PipelineStage;
import t3.utils.completion.CompletionSource;
import t3.utils.script.completion.engine.DataSource;

/**
 * Aggregate pipeline completion provider.
 *
 */
public class AggregatePipelineCompletion extends CompletionSessionBase {

    /**
     * Database name for completion proposal generation.
     */
    private final Supplier databaseNameSupplier;

    /**
     * Collection name for completion proposal generation.
     */
    private final Supplier collectionNameSupplier;

    /**
     * Aggregation pipeline for proposal generation.
     */
    private final Supplier pipelineSupplier;

    /**
     * Initialize aggregation completion support logic.
     *
     * @param environment        completion environment
     * @param databaseNameSupplier    database name supplier
     * @param collectionNameSupplier    collection name supplier
     * @param pipelineSupplier    aggregation pipeline supplier
     */
    public AggregatePipelineCompletion(final CompletionSource environment,
                                       final Supplier databaseNameSupplier,
                                       final Supplier collectionNameSupplier,
                                       final Supplier pipelineSupplier) {
        // The same suppliers feed the DataSource and are kept here. They are read again on every
        // proposal request, so the current pipeline and names are always used.
        super(environment,
              new DataSource(pipelineSupplier,
                             databaseNameSupplier,
                             collectionNameSupplier));

        this.databaseNameSupplier = databaseNameSupplier;
        this.collectionNameSupplier = collectionNameSupplier;
        this.pipelineSupplier = pipelineSupplier;
    }

    /**
     * Assemble aggregation pipeline from all enabled stages.
     *
     * @return the aggregation pipeline
     */
    @SuppressWarnings("unchecked")
    private static String buildPipeline(final Pair pipeline, final String dbName, final String collName) {
        // The pair holds the stage count and the stage list. Only stages 0 to count - 1 are
        // emitted, and a count above the list size throws.
        final int stageCount = (int) pipeline.getFirst();
        final var stages = (List<PipelineStage>) pipeline.getSecond();

        final StringBuilder _builder = new StringBuilder(String.format("db.getSiblingDB(\"%s\").getCollection(\"%s\").aggregate([\n",
                                                                       dbName,
                                                                       collName));
        // Disabled stages are skipped.
        for (int _i = 0; _i <= stageCount - 1; ++_i) {
            final PipelineStage _element = stages.get(_i);
            if (_element.isEnabled()) {
                // Each stage ends in "}," so the edited text follows as the next array element. An
                // enabled "$match" with body "{a: 1}" adds "{$match : {a: 1}\n},". A count of 0
                // leaves only the opening line.
                _builder.append("{")
                        .append(_element.getStageName())
                        .append(" : ")
                        .append(_element.getStageBody())
                        .append("\n},");
            }
        }

        // The array is left open; proposalsAt closes it with "\n]);" after the text.
        return _builder.toString();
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
        // add pipeline context to text before computing element proposals
        return proposalsForText(buildPipeline((Pair) pipelineSupplier.get(),
                                              (String) databaseNameSupplier.get(),
                                              (String) collectionNameSupplier.get()) /* context prefix */,
                                text + "\n]);" /* context suffix */,
                                startOffset,
                                offset,
                                true);
    }
}

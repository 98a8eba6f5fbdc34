package analysis.query;

import java.util.List;

import org.bson.Document;

import t3.analysis.model.TypeNode;

/**
 * One unit of pending work: either a subdocument (document set) or an array (documents set)
 * together with the schema node it maps to.
 */
class QueueItem {

    public final Document document;
    public final List documents;
    public final TypeNode node;
    final AnalysisWorker outer;



    /**
     * Create new item
     *
     * @param outer     the owning worker
     * @param document  a pointer to retrieved document
     * @param documents a pointer to retrieved array of values
     * @param node      pointer to schema map node
     */
    QueueItem(final AnalysisWorker outer, final Document document, final List documents, final TypeNode node) {

        super();
        this.outer = outer;

        this.document = document;
        this.documents = documents;
        this.node = node;

    }

}

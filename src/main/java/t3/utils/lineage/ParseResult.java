package t3.utils.lineage;

/**
 * What the lineage of one collection of a model gives: the graph of its documents, the name of
 * its SQL source and the collection's name.
 */
class ParseResult {

    private final LineageGraph graph;
    private final String sqlName;
    private final String collectionName;

    ParseResult(LineageGraph graph, String sqlName, String collectionName) {
        this.graph = graph;
        this.sqlName = sqlName;
        this.collectionName = collectionName;
    }

    LineageGraph getGraph() {
        return graph;
    }

    String getSqlName() {
        return sqlName;
    }

    String getCollectionName() {
        return collectionName;
    }
}

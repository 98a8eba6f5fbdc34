package app.utils.docsview;

import java.util.List;

import app.utils.connman.Connection2;
import app.utils.document.DocumentField2;

/**
 * Copies several compared fields of one document from source to target (see ApplyTask).
 */
class ApplyListTask extends WritableOperation {

    final Connection2 source;
    final String sourceDb;
    final String sourceCol;
    final String idName;
    final Object idValue;
    final List<DocumentField2> nodes;
    final Connection2 target;
    final String targetDb;
    final String targetCol;
    final Object mode;

    ApplyListTask(DocsViewControllerMongo host, Connection2 source, String sourceDb, String sourceCol, String idName,
            Object idValue, List<DocumentField2> nodes, Connection2 target, String targetDb, String targetCol, Object mode) {
        super(host);
        this.source = source;
        this.sourceDb = sourceDb;
        this.sourceCol = sourceCol;
        this.idName = idName;
        this.idValue = idValue;
        this.nodes = nodes;
        this.target = target;
        this.targetDb = targetDb;
        this.targetCol = targetCol;
        this.mode = mode;
    }

    @Override
    public void execute() {
        progress = ApplyTask.apply(host, source, sourceDb, sourceCol, target, targetDb, targetCol, idName, idValue, nodes, mode);
    }
}

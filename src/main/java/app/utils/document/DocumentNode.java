package app.utils.document;

import java.util.List;

import t3.utils.EvaluationContext;

/**
 * A field of the document tree as the table view and the schema tools see it: its name, type,
 * place (parent, path, record) and the key of the record it belongs to.
 */
public interface DocumentNode {
    String getName();

    FieldType getType();

    DocumentField2 getParent();

    String getPath();

    List getNodePath();

    DocumentField getRecord();

    Object extractFromRecord(EvaluationContext context);
}

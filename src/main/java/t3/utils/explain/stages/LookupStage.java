/*
 * A lookup stage whose single LookupNode gets the field path without a leading "$".
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExplainEntry;
import t3.utils.explain.LookupBase;
import t3.utils.explain.stages.items.LookupNode;

public class LookupStage extends LookupBase {

    public LookupStage(ExplainEntry source, String fieldPath, Document document) {
        super(source, fieldPath, document);
    }

    @Override
    public java.util.List buildNodes() {
        String field = getFieldPath();
        // Only one leading "$" is removed. For example, "$user.id" becomes "user.id", and
        // "user.id" is kept as is.
        if (field.startsWith("$")) {
            field = field.substring(1);
        }
        return List.of(new LookupNode(field, this));
    }
}

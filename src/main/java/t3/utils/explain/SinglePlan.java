/*
 * Wraps an explain result that is itself a single stage document, making that stage the plan root.
 */
package t3.utils.explain;

import org.bson.Document;

class SinglePlan extends CopyFormat {

    SinglePlan(Document document, ExplainEntry entry) {
        super(document);
        var plan = new DocumentStage(entry, document);
        setRoot(plan);
    }

}

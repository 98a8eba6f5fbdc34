/*
 * Builds the plan root from the document's "stages" list through CopyFormat.parseStages, passing
 * null as its last argument.
 */
package t3.utils.explain;

import org.bson.Document;

class StagesPlan extends CopyFormat {

    StagesPlan(Document document, ExplainEntry entry) {
        super(document);
        var stages = document.getList("stages", Document.class);
        var stagePlan = CopyFormat.parseStages(stages, entry, null);
        setRoot(stagePlan);
    }

}

/*
 * Base for plan stages parsed from one stage document of an explain result. The constructor reads
 * the common counters and then parses each child stage recursively through QueryPlan.parse with
 * the same entry, so the whole tree shares one namespace and nesting state.
 */
package t3.utils.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.DocumentConverter;

public abstract class ExplainStage extends QueryPlan {

    protected ExplainStage(ExplainEntry entry, Document document) {
        super(entry, document);

        //pull common fields from the document
        setStage(DocumentConverter.get(document, List.of("stage"), String.class, "Unknown"));
        // BSON may store these counts as int, long or double; reading them as Number and calling
        // longValue accepts each, and -1 marks a missing field.
        setNReturned(DocumentConverter.get(document, List.of("nReturned"), Number.class, -1L).longValue());
        setWorks(DocumentConverter.get(document, List.of("works"), Number.class, -1L).longValue());
        setAdvanced(DocumentConverter.get(document, List.of("advanced"), Number.class, -1L).longValue());
        setNeedTime(DocumentConverter.get(document, List.of("needTime"), Number.class, -1L).longValue());
        setNeedYield(DocumentConverter.get(document, List.of("needYield"), Number.class, -1L).longValue());
        setExecutionTimeMillis(DocumentConverter.get(document, List.of("executionTimeMillisEstimate"), Number.class, -1L).longValue());

        setKeysExamined(DocumentConverter.get(document, List.of("keysExamined"), Number.class, -1L).longValue());
        setDocsExamined(DocumentConverter.get(document, List.of("docsExamined"), Number.class, -1L).longValue());

        //handle node inputs
        var inputStage0 = document.<Document>get("inputStage", Document.class);
        // A single inputStage wins; inputStages is read only when it is absent, so a document
        // holding both yields one input.
        if (inputStage0 != null) {
            addInput(QueryPlan.parse(entry, inputStage0));
        } else {
            var inputStages = document.getList("inputStages", Document.class);
            if (inputStages != null) {
                for (var inputStage : inputStages) {
                    addInput(QueryPlan.parse(entry, inputStage));
                }
            }
        }
    }

    @Override
    protected void copyWithoutInputs(Document original) {
        // The copy keeps the parsed document intact; the stored copy holds only this stage's own
        // fields, because its children are already kept as inputs.
        var copy = new Document(original);
        copy.remove("inputStage");
        copy.remove("inputStages");
        super.copyWithoutInputs(copy);
    }

}

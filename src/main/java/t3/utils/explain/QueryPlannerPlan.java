package t3.utils.explain;

import java.util.List;

import org.bson.Document;

class QueryPlannerPlan extends CopyFormat {

    QueryPlannerPlan(Document document, ExplainEntry entry) {
        super(document);
        var namespace = document.<String>getEmbedded(List.of("queryPlanner", "namespace"), String.class);
        if (namespace != null) {
            entry.pushNamespace(namespace);
        }
        // The namespace is pushed only while the winning plan is parsed, and finally pops it, so a
        // parse failure still leaves the stack as it was.
        try {
            var winningPlan = document.<Document>getEmbedded(List.of("queryPlanner", "winningPlan"), Document.class);
            // With executionStats the same tree comes with the runtime figures; the slot-based
            // engine's execution tree has other stages, so its classic "queryPlan" stays.
            var executionStages = document.<Document>getEmbedded(List.of("executionStats", "executionStages"), Document.class);
            if (executionStages != null && (winningPlan == null || winningPlan.containsKey("stage"))) {
                winningPlan = executionStages;
            }
            var plan = QueryPlan.parse(entry, winningPlan);
            setRoot(plan);
        } finally {
            if (namespace != null) {
                entry.popNamespace();
            }
        }
    }

}

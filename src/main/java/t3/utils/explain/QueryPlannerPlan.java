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
            var plan = QueryPlan.parse(entry, winningPlan);
            setRoot(plan);
        } finally {
            if (namespace != null) {
                entry.popNamespace();
            }
        }
    }

}

package t3.utils.explain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.explain.diagram2.Step;
import t3.utils.explain.diagram2.TextView;

/**
 * The plan drawn as a text diagram: the result on the left, each stage to the right of the one
 * it feeds, and below each stage the collection or index it reads.
 */
class ExplainTextDiagramTest {

    @Test
    void planIsDrawnFromResultToItsInputs() {
        Document ixscan = new Document("stage", "IXSCAN").append("indexName", "n_1").append("direction", "forward")
                .append("nReturned", 4).append("executionTimeMillisEstimate", 1).append("keysExamined", 4);
        Document fetch = new Document("stage", "FETCH").append("nReturned", 4).append("executionTimeMillisEstimate", 3)
                .append("docsExamined", 4).append("inputStage", ixscan);
        Document explain = new Document("queryPlanner", new Document("namespace", "shop.items")
                .append("winningPlan", new Document("stage", "FETCH")))
                .append("executionStats", new Document("executionStages", fetch));
        CopyFormat plan = CopyFormat.parse(explain, new ExplainEntry(explain, new Document()));

        Step step = new Step();
        step.setPlan(plan);
        String[] lines = ((TextView) step.getRenderer()).getText().split("\n");
        String text = String.join("\n", lines);

        // The boxes' first rows: result, fetch, index scan, left to right.
        int result = lines[1].indexOf("Result");
        int fetchBox = lines[2].indexOf("Fetch");
        int scanBox = lines[2].indexOf("Index scan");
        assertTrue(result >= 0 && result < fetchBox && fetchBox < scanBox, text);
        // Durations: the whole query 3 ms; the fetch added 2 ms on top of the scan's 1 ms.
        assertTrue(lines[2].contains("3ms") && lines[3].contains("2ms") && lines[3].contains("1ms"), text);
        // Both stages passed 4 documents on.
        assertEquals(2, lines[0].split("4┌").length - 1, text);
        // Under the fetch its collection, under the index scan its index.
        int collection = findRow(lines, "Collection");
        assertTrue(collection > 3 && lines[collection + 1].contains("items"), text);
        assertTrue(lines[collection].indexOf("Collection") < lines[collection].indexOf("Index"), text);
        assertTrue(lines[collection + 1].indexOf("n_1") > lines[collection + 1].indexOf("items"), text);
    }

    private static int findRow(String[] lines, String text) {
        for (int i = 0; i < lines.length; i++)
            if (lines[i].contains(text))
                return i;
        return -1;
    }
}

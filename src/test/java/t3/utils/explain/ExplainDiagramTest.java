package t3.utils.explain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.ascii.base.AbstractSink;
import t3.utils.ascii.swt.ExplainCanvas;
import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.Step;
import t3.utils.explain.stages.items.CollectionScanNode;
import t3.utils.explain.stages.items.IndexScanBaseNode;
import t3.utils.explain.stages.items.TopItemsNode;

/**
 * Visual explain's painted diagram: the plan drawn on the explain view's canvas, found again
 * under the pointer the way hovering finds it.
 */
class ExplainDiagramTest {

    @Test
    void stagesArePaintedLeftToRightAndFoundUnderThePointer() {
        Document ixscan = new Document("stage", "IXSCAN").append("indexName", "n_1")
                .append("nReturned", 4).append("executionTimeMillisEstimate", 1).append("keysExamined", 4);
        Document fetch = new Document("stage", "FETCH").append("nReturned", 4).append("executionTimeMillisEstimate", 3)
                .append("docsExamined", 4).append("inputStage", ixscan);
        Document limit = new Document("stage", "LIMIT").append("limitAmount", 4).append("nReturned", 4)
                .append("executionTimeMillisEstimate", 3).append("inputStage", fetch);
        Document explain = new Document("queryPlanner", new Document("namespace", "shop.items")
                .append("winningPlan", new Document("stage", "LIMIT")))
                .append("executionStats", new Document("executionStages", limit));
        CopyFormat plan = CopyFormat.parse(explain, new ExplainEntry(explain, new Document()));

        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            shell.setLayout(new GridLayout());
            Composite holder = new Composite(shell, SWT.NONE);
            holder.setLayout(new GridLayout());
            Step step = new Step(holder);
            step.setPlan(plan);
            assertInstanceOf(ExplainCanvas.class, step.getRenderer());

            // What the pointer finds, scanning the diagram as hovering would.
            int width = step.getRenderedNodes().getMaxWidth();
            int height = step.getRenderedNodes().getMaxHeight();
            Map<Class<?>, Integer> firstColumn = new LinkedHashMap<>();
            for (int x = 0; x < width; x += 2) {
                for (int y = 0; y < height; y += 2) {
                    DiagramContext node = step.getRenderedNodes().findNodeAt(step.getLayoutViewport(), x, y);
                    for (; node != null; node = node.getParentNode()) {
                        if (node instanceof AbstractSink) {
                            firstColumn.putIfAbsent(((AbstractSink) node).getSink().getClass(), x);
                            break;
                        }
                    }
                }
            }
            assertEquals(3, firstColumn.size(), firstColumn.toString());
            // The limit is drawn next to the result, the fetch after it, the index scan last.
            assertTrue(firstColumn.get(TopItemsNode.class) < firstColumn.get(CollectionScanNode.class), firstColumn.toString());
            assertTrue(firstColumn.get(CollectionScanNode.class) < firstColumn.get(IndexScanBaseNode.class), firstColumn.toString());
        } finally {
            shell.dispose();
        }
    }
}

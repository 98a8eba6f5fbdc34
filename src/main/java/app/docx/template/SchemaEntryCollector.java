/*
 * Flattens an analysed schema into an ordered list of path entries for exporters to walk. The
 * constructor adds the root first with an empty path, then visits each root field depth first,
 * numbering siblings from 1, so each path holds the position at every level. Fields lead to their
 * types, object types to their fields, array types to their element types and nested types to
 * their nested nodes.
 */
package app.docx.template;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import t3.analysis.model.AnalysisResult;
import t3.analysis.model.ArrayTypeNode;
import t3.analysis.model.FieldNode;
import t3.analysis.model.NestedTypeNode;
import t3.analysis.model.ObjectTypeNode;
import t3.analysis.model.SchemaNode;
import t3.analysis.model.TypeNode;

public abstract class SchemaEntryCollector {

    protected static final int MAX_ENTRIES = 800;
    protected static final int MAX_DEPTH = 500;

    protected final AnalysisResult model;
    protected List<PathEntry> entries;

    protected SchemaEntryCollector(AnalysisResult model) {
        this.entries = new ArrayList<>();
        this.model = model;
        // The root entry is added before any check, so entries is never empty; with a null root
        // hasNoChildren holds and no fields are visited.
        entries.add(new PathEntry(model.schema.getRoot(), new ArrayList<>()));
        // One counter numbers the root fields 1, 2, 3 in turn, giving each a one-element path.
        AtomicInteger index = new AtomicInteger();
        if (!hasNoChildren()) {
            model.schema.getRoot().getFields().forEach(child -> {
                collectEntries(child, Lists.newArrayList(index.incrementAndGet()), entries);
            });
        }
    }

    protected boolean hasNoChildren() {
        return model.schema.getRoot() == null && entries.size() <= 1;
    }

    /**
     * Adds the node and, depth first, all nodes below it, each with its numbered path.
     */
    private static void collectEntries(SchemaNode node, List<Integer> path, List<PathEntry> entries) {
        AtomicInteger index = new AtomicInteger();
        // deeperPath extends the path by one slot that each child overwrites with its sibling
        // number, e.g. under [2] the children get [2,1], [2,2]; reusing one list is sound because
        // PathEntry copies the path it is given.
        List<Integer> deeperPath = Lists.newArrayList(path);
        deeperPath.add(0);
        if (node instanceof FieldNode) {
            final FieldNode field = (FieldNode) node;
            entries.add(new PathEntry(field, path));
            field.getTypes().forEach(child -> {
                deeperPath.set(deeperPath.size() - 1, index.incrementAndGet());
                collectEntries(child, deeperPath, entries);
            });
        } else {
            // Any node that is not a field must be a type node here, or the cast fails.
            final TypeNode bsonTypeNode = (TypeNode) node;
            entries.add(new PathEntry(bsonTypeNode, path));
            // The kind checks are independent and share one counter, so a node of several kinds
            // has all its children numbered in one run.
            if (bsonTypeNode instanceof ObjectTypeNode) {
                ((ObjectTypeNode) bsonTypeNode).getFields().forEach(child -> {
                    deeperPath.set(deeperPath.size() - 1, index.incrementAndGet());
                    collectEntries(child, deeperPath, entries);
                });
            }
            if (bsonTypeNode instanceof ArrayTypeNode) {
                Arrays.asList(((ArrayTypeNode) bsonTypeNode).getElementTypes()).forEach(child -> {
                    deeperPath.set(deeperPath.size() - 1, index.incrementAndGet());
                    collectEntries(child, deeperPath, entries);
                });
            }
            if (bsonTypeNode instanceof NestedTypeNode) {
                ((NestedTypeNode) bsonTypeNode).getNestedNodes().forEach(child -> {
                    deeperPath.set(deeperPath.size() - 1, index.incrementAndGet());
                    collectEntries(child, deeperPath, entries);
                });
            }
        }
    }
}

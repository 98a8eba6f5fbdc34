/*
 * Pairs a schema node with its numbered position, e.g. [2, 1] for the first type of the second
 * root field; the path is copied on construction.
 */
package app.docx.template;

import java.util.ArrayList;
import java.util.List;

import t3.analysis.model.SchemaNode;

public class PathEntry {

    public SchemaNode schemaNode;

    public final List<PathEntry> childEntries = new ArrayList<>();

    public final List<Integer> path = new ArrayList<>();

    public PathEntry(SchemaNode schemaNode, List<Integer> path) {
        this.schemaNode = schemaNode;
        this.path.addAll(path);
    }
}

/*
 * Reads and writes the saved state of a document view for XStream: the current key order and, per
 * node id, an ordered set of expanded paths. readField returns true only for the two field names
 * it consumes, and false so the caller can handle any other field. writeState emits one
 * currentKeyOrder node and one documentExpanded node per map entry, each with a nodeId and a paths
 * list of expandedPath children. Reading rebuilds the map from that same layout.
 */
package app.utils.docsview;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.LinkedHashSet;

import t3.utils.ObjectConverter;

public class DocumentStateConverter implements ObjectConverter {

    public static final Integer VERSION = 1;

    protected DocumentStateConverter() {
    }

    public boolean readField(final DocumentState doc, final String fieldName, final HierarchicalStreamReader reader,
            final UnmarshallingContext context) {
        if (fieldName.equals("currentKeyOrder")) {
            doc.currentKeyOrder = (SortMode) context.convertAnother(doc, SortMode.class);
            return true;
        }
        if (fieldName.equals("documentExpanded")) {
            Integer nodeId = null;
            final LinkedHashSet<String> paths = new LinkedHashSet<>();
            // Each child is entered with moveDown and left with moveUp, so the reader returns to
            // the documentExpanded level whatever the child's name, and unknown children are
            // skipped.
            while (reader.hasMoreChildren()) {
                reader.moveDown();
                switch (reader.getNodeName()) {
                    case "nodeId":
                        nodeId = (Integer) context.convertAnother(doc, Integer.class);
                        break;
                    case "paths":
                        // Walks the children of paths. The LinkedHashSet keeps document order and
                        // drops repeated paths.
                        while (reader.hasMoreChildren()) {
                            reader.moveDown();
                            switch (reader.getNodeName()) {
                                case "expandedPath":
                                    paths.add((String) context.convertAnother(doc, String.class));
                                    break;
                                default:
                                    break;
                            }
                            reader.moveUp();
                        }
                        break;
                    default:
                        break;
                }
                reader.moveUp();
            }
            // An entry without a nodeId child is discarded along with its paths. If two
            // documentExpanded entries carry the same id, the later one replaces the earlier.
            if (nodeId != null) {
                doc.expandedPaths.put(nodeId, paths);
            }
            return true;
        }
        // Any other field name is left to the caller.
        return false;
    }

    public void writeState(final DocumentState doc, final HierarchicalStreamWriter writer,
            final MarshallingContext context) {
        // A null key order writes nothing, so on load currentKeyOrder keeps whatever value the
        // object already had.
        if (doc.currentKeyOrder != null) {
            writer.startNode("currentKeyOrder");
            context.convertAnother(doc.currentKeyOrder);
            writer.endNode();
        }
        if (doc.expandedPaths != null) {
            LinkedHashSet<String> paths = null;
            for (final Object key : doc.expandedPaths.keySet()) {
                writer.startNode("documentExpanded");
                writer.startNode("nodeId");
                // The id is written as its string form and read back as an Integer, e.g. key 7 is
                // written as the text 7 and read as 7.
                context.convertAnother(String.valueOf(key));
                writer.endNode();
                writer.startNode("paths");
                // Each value is cast to LinkedHashSet, the type readField puts into the map.
                paths = (LinkedHashSet<String>) doc.expandedPaths.get(key);
                for (final String path : paths) {
                    writer.startNode("expandedPath");
                    context.convertAnother(path);
                    writer.endNode();
                }
                writer.endNode();
                writer.endNode();
            }
        }
    }

    @Override
    public void writeState(final Object state, final HierarchicalStreamWriter writer,
            final MarshallingContext context) {
        // Adapter for the untyped ObjectConverter interface; a state that is not a DocumentState
        // fails the cast.
        this.writeState((DocumentState) state, writer, context);
    }

    @Override
    public boolean readField(final Object doc, final String fieldName, final HierarchicalStreamReader reader,
            final UnmarshallingContext context) {
        return this.readField((DocumentState) doc, fieldName, reader, context);
    }
}

package app.utils.docsview;

import java.util.Map;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import app.utils.document.FieldType;

/**
 * Writes a table view's state as plain XML nodes and reads it back: the key order, then one
 * "column" node per column with its path steps, width, hidden flag, position and the per-level
 * expand settings. Column keys are paths, which XStream cannot rebuild by reflection, so the
 * state has its own converter. Unknown nodes are skipped, so older files still load.
 */
public class PropertyStore implements Converter {

    @Override
    public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
        return DocsTableViewState.class.equals(type);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        DocsTableViewState state = (DocsTableViewState) source;
        if (state.viewType != null) {
            writer.startNode("viewType");
            writer.setValue(state.viewType.name());
            writer.endNode();
        }
        for (Map.Entry<ObjectValue, ColumnState> entry : state.columnStates.entrySet()) {
            ColumnState column = entry.getValue();
            writer.startNode("column");
            // Attributes go before any child node.
            writer.addAttribute("width", String.valueOf(column.width));
            writer.addAttribute("hidden", String.valueOf(column.isHidden));
            if (column.columnIndex != null) {
                writer.addAttribute("index", String.valueOf(column.columnIndex));
            }
            writePath(writer, entry.getKey().path);
            for (Map.Entry<DocumentRef, LevelState> level : column.levelStates.entrySet()) {
                if (level.getValue().expandEmbeddedFields == null) {
                    continue;
                }
                writer.startNode("level");
                writer.addAttribute("expand", String.valueOf(level.getValue().expandEmbeddedFields));
                writePath(writer, level.getKey());
                writer.endNode();
            }
            writer.endNode();
        }
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        DocsTableViewState state = new DocsTableViewState();
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            if ("viewType".equals(reader.getNodeName())) {
                state.viewType = SortMode.valueOf(reader.getValue());
            } else if ("column".equals(reader.getNodeName())) {
                ColumnState column = new ColumnState(state.defaultColumnWidth);
                column.width = Integer.parseInt(reader.getAttribute("width"));
                column.isHidden = Boolean.parseBoolean(reader.getAttribute("hidden"));
                if (reader.getAttribute("index") != null) {
                    column.setColumnIndex(Integer.parseInt(reader.getAttribute("index")));
                }
                DocumentRef path = readPath(reader, column);
                state.columnStates.put(new ObjectValue(path), column);
            }
            reader.moveUp();
        }
        return state;
    }

    /** The path's type as an attribute, each step as a child "step" node. */
    private static void writePath(HierarchicalStreamWriter writer, DocumentRef path) {
        if (path.getType() != null) {
            writer.addAttribute("type", path.getType().name());
        }
        for (PathElement element : path.getElements()) {
            writer.startNode("step");
            writer.addAttribute("name", element.getName());
            element.getFieldType().ifPresent(type -> writer.addAttribute("type", type.name()));
            writer.endNode();
        }
    }

    /**
     * Reads the steps below the current node; "level" children found on the way are read into
     * the column given (null inside a level).
     */
    private static DocumentRef readPath(HierarchicalStreamReader reader, ColumnState column) {
        String pathType = reader.getAttribute("type");
        DocumentRef path = DocumentRef.empty();
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            if ("step".equals(reader.getNodeName())) {
                String stepType = reader.getAttribute("type");
                path = DocumentRef.append(path, reader.getAttribute("name"),
                        stepType == null ? null : FieldType.valueOf(stepType));
            } else if ("level".equals(reader.getNodeName()) && column != null) {
                LevelState level = new LevelState();
                level.expandEmbeddedFields = Boolean.valueOf(reader.getAttribute("expand"));
                column.levelStates.put(readPath(reader, null), level);
            }
            reader.moveUp();
        }
        return path.withType(pathType == null ? null : FieldType.valueOf(pathType));
    }
}

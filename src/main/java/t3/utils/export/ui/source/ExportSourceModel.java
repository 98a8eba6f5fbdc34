package t3.utils.export.ui.source;

import java.util.ArrayList;
import java.util.List;

import t3.utils.export.gui.wizard.options.ExportSourceType;
import t3.utils.export.source.SerializableExportSource;

/**
 * What the export source dialog leaves for the export wizard: where the sources come from (items
 * of the connection tree, or the results of a find or aggregation query on a collection) and the
 * sources picked in the tree.
 */
public class ExportSourceModel {

    private ExportSourceType sourceType = ExportSourceType.CONNECTION_TREE_ITEM;
    private final List<SerializableExportSource> selection = new ArrayList<>();

    public ExportSourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(ExportSourceType sourceType) {
        this.sourceType = sourceType;
    }

    /** The sources picked, in tree order. */
    public List<SerializableExportSource> getSelection() {
        return selection;
    }

    /** Replaces the sources picked. */
    public void setSelection(List<SerializableExportSource> sources) {
        selection.clear();
        selection.addAll(sources);
    }
}

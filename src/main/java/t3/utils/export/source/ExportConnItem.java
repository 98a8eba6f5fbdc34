package t3.utils.export.source;

import java.util.UUID;

/**
 * A whole connection picked in a connection tree as an export source (every database but the
 * system ones, see ServerExportSource): what the tree pickers hand on when a connection item is
 * selected.
 */
public class ExportConnItem extends ServerExportSource {

    public ExportConnItem(UUID connectionId) {
        super(connectionId);
    }
}

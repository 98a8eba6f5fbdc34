package t3.utils.export.source;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;

import com.google.common.base.Strings;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import t3.eldanex.gui.fetch.FetchOptions;
import t3.utils.Identifiers;
import t3.utils.LicenseFeature;
import t3.utils.pylo.documents.DocumentSource;
import t3.utils.pylo.documents.ListDocumentSource;

/**
 * Source of the documents selected in a collection's result view. The documents themselves are
 * not saved with an export task: a source rebuilt from its map has none and is stale.
 */
public class ConnectionPanel extends ConnectedExportSource {

    private final List documents;

    public ConnectionPanel(List documents, UUID connectionId, String databaseName, String collectionName) {
        super(connectionId, databaseName, collectionName);
        this.documents = documents;
    }

    private String selectionLabel() {
        return documents.size() + " selected document(s)";
    }

    @Override
    public String getDisplayName() {
        return selectionLabel();
    }

    @Override
    public String getPathLabel() {
        final String prevLabel = super.getPathLabel();
        return (Strings.isNullOrEmpty(prevLabel) ? "" : prevLabel + separator) + selectionLabel();
    }

    @Override
    public StyledString getStyledLabel() {
        final StyledString prevLabel = super.getStyledLabel();
        return (Strings.isNullOrEmpty(prevLabel.getString()) ? new StyledString("") : prevLabel.append(separator))
                .append(selectionLabel());
    }

    @Override
    public String getTypeLabel() {
        return "Selected documents";
    }

    @Override
    public String getDescription() {
        return "The documents selected in the result view";
    }

    @Override
    public String getSummary() {
        return "Selected documents" + (isStale() ? " (Stale)" : "");
    }

    @Override
    public boolean isBatched() {
        return false;
    }

    @Override
    public Path resolvePath(final String format) {
        final Connection3 connection = getConnection();
        if (connection == null || getDatabaseName() == null || getCollectionName() == null) {
            return Paths.get("documents");
        }
        return Paths.get(Identifiers.escapeFileName(sanitizeFileName(connection.getName(), format), format),
                Identifiers.escapeFileName(getDatabaseName(), format),
                Identifiers.escapeFileName(sanitizeFileName(getCollectionName(), format), format),
                "documents");
    }

    @Override
    public List<Pair<String, DocumentSource>> getEntries(final ExportRequest request) {
        return Collections.singletonList(new Pair<>("", new ListDocumentSource(new ArrayList<>(documents), getTypeLabel())));
    }

    @Override
    public DocumentSource createDataSet(final Connection2 socket, final FetchOptions fetchOptions) {
        return new ListDocumentSource(new ArrayList<>(documents), getTypeLabel());
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("type", ExportSourceType.DOCUMENTS.name());
        return map;
    }

    /** The documents are not in the map, so the rebuilt source is empty and stale. */
    public static ConnectionPanel fromMap(final Map map) {
        String stringId = (String) map.get("connectionId");
        ConnectionPanel value = new ConnectionPanel(new ArrayList<>(),
                stringId != null ? UUID.fromString(stringId) : null,
                (String) map.get("databaseName"), (String) map.get("collectionName"));
        value.stale = true;
        return value;
    }

    @Override
    public ExportSourceType getType() {
        return ExportSourceType.DOCUMENTS;
    }

    @Override
    public LicenseFeature getAppFeature() {
        return LicenseFeature.EXPORT_SELECTED_DOCUMENTS;
    }

    @Override
    public String getTableName() {
        return "documents";
    }
}

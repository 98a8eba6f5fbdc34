/*
 * Exports one in-memory array field as a single document, placed under the connection, database
 * and collection it came from. The connection pieces and the separator come from
 * ConnectedExportSource. Each label method prefixes the parent path and appends an "Array - N
 * elements" part. Both getEntries and createDataSet wrap the same field in a one-element
 * ListDocumentSource, so the exported data does not depend on the fetch options or the socket. A
 * source rebuilt by fromMap carries an empty field and is marked stale.
 */
package t3.utils.export.source;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import t3.eldanex.gui.fetch.FetchOptions;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import t3.utils.Identifiers;
import t3.utils.BinaryTypeNames;
import t3.utils.LicenseFeature;
import app.utils.document.ArrayDocument;
import app.utils.document.ArrayField;
import t3.utils.pylo.documents.DocumentSource;
import t3.utils.pylo.documents.ListDocumentSource;

public class ArrayExportSource extends ConnectedExportSource {
    /**
     * The array being exported; its element count feeds every label and the summary.
     */
    private ArrayField arrayField;

    public ArrayExportSource(ArrayField arrayField, UUID connectionId, String databaseName, String collectionName) {
        super(connectionId, databaseName, collectionName);
        this.arrayField = arrayField;
    }

    public ArrayField getDocument() {
        return arrayField;
    }

    @Override
    public String getDisplayName() {
        return "[" + BinaryTypeNames.pluralize(arrayField.getElements().size(), "element") + "]";
    }

    @Override
    public String getPathLabel() {
        final String arrayLabel = "Array" + " - " + arrayField.getElements().size() + " elements";
        final String prevLabel = super.getPathLabel();
        // The array part goes after the separator only when the parent path is non-empty. For a
        // parent "srv > db > coll" and three elements this gives "srv > db > coll > Array - 3
        // elements"; with no database or collection it gives just "Array - 3 elements".
        return (Strings.isNullOrEmpty(prevLabel) ? "" : prevLabel + separator) + arrayLabel;
    }

    @Override
    public StyledString getStyledLabel() {
        final String arrayLabel = "Array" + " - " + arrayField.getElements().size() + " elements";
        final StyledString prevLabel = super.getStyledLabel();
        // Same rule as the plain path label; when the parent text is non-empty, the separator and
        // the array text are appended to the parent StyledString itself.
        return (Strings.isNullOrEmpty(prevLabel.getString()) ? new StyledString("") : prevLabel.append(separator)).append(arrayLabel);
    }

    @Override
    public String getTypeLabel() {
        return "Array";
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public Path resolvePath(final String format) {
        final Connection3 connection = getConnection();
        final String databaseName = getDatabaseName();
        final String collectionName = getCollectionName();
        // Without a resolvable connection, database name or collection name, the export lands in a
        // bare "array" path.
        if (connection == null || databaseName == null || collectionName == null)
            return Paths.get("array");

        final String escapedDatabase = Identifiers.escapeFileName(this.sanitizeFileName(this.getConnection().getName(), format), format);
        final String escapedCollection = Identifiers.escapeFileName(getDatabaseName(), format);
        final String escapedFileName = Identifiers.escapeFileName(this.sanitizeFileName(collectionName, format), format);
        // Builds connection name / database name / collection name / "array". Each component is
        // escaped for the target format, and the connection and collection names are first
        // sanitized for Windows.
        return Paths.get(escapedDatabase, escapedCollection, escapedFileName, "array");
    }

    @Override
    public boolean isBatched() {
        return true;
    }

    @Override
    public List<org.apache.commons.math3.util.Pair<String, DocumentSource>> getEntries(final ExportRequest request) {
        // A single entry with an empty key, holding the array as one document typed "Array".
        return java.util.Collections.singletonList(new org.apache.commons.math3.util.Pair<>("", new ListDocumentSource(java.util.Collections.singletonList(new ArrayDocument(arrayField)), getTypeLabel())));
    }

    @Override
    public DocumentSource createDataSet(final Connection2 socket, final FetchOptions fetchOptions) {
        return new ListDocumentSource(java.util.Collections.singletonList(new ArrayDocument(arrayField)), getTypeLabel());
    }

    @Override
    public String getTableName() {
        return "array";
    }

    @Override
    public boolean isCursorBacked() { return false; }

    @Override
    public boolean isTreeNode() { return false; }

    @Override
    public String getSummary() { return "Array" + " - " + arrayField.getElements().size() + " elements"; }

    @Override
    public Map toMap() {
        // Adds the type tag that ConnectedExportSource.fromMap switches on to route back to
        // fromMap here.
        Map map = super.toMap();
        map.put("type", ExportSourceType.ARRAY.name());
        return map;
    }

    public static ArrayExportSource fromMap(final Map map) {
        String stringId = (String)map.get("connectionId");
        String databaseName = (String)map.get("databaseName");
        String collectionName = (String)map.get("collectionName");
        // The map holds no array data, so the restored source starts from an empty field and keeps
        // only its connection id, database and collection.
        ArrayExportSource value = new ArrayExportSource(
                new ArrayField(""),
                stringId != null ? UUID.fromString(stringId) : null,
                databaseName,
                collectionName
        );
        // Marks the restored source stale, which isStale then reports.
        value.stale = true;
        return value;
    }

    @Override
    public ExportSourceType getType() {
        return ExportSourceType.ARRAY;
    }

    @Override
    public LicenseFeature getAppFeature() { return t3.utils.LicenseFeature.EXPORT_SELECTED_DOCUMENTS; }
}

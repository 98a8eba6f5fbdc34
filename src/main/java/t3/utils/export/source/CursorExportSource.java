/*
 * Exports the results of a query that were already fetched into a list, together with the cursor
 * that produced them. The list drives the display name, the five-document preview and
 * createDataSet, while getEntries hands both the list and the cursor to a CachedDocumentSource for
 * the full export. Labels and paths follow ConnectedExportSource with a "Cursor" part appended.
 * The collection name falls back to "cursor" when none is set. A source rebuilt from a map keeps
 * the query but has an empty list and no cursor, and is flagged stale.
 */
package t3.utils.export.source;

import com.google.common.base.Strings;
import com.mongodb.client.MongoCursor;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import t3.eldanex.gui.fetch.FetchMode;
import t3.eldanex.gui.fetch.FetchOptions;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import t3.utils.Identifiers;
import t3.utils.LicenseFeature;
import t3.utils.pylo.documents.CachedDocumentSource;
import t3.utils.pylo.documents.DocumentSource;
import t3.utils.pylo.documents.ListDocumentSource;

public class CursorExportSource extends ConnectedExportSource {
    private final String queryString;
    /**
     * Documents already read from the cursor; createDataSet and getValues take sublists of it.
     */
    private final List documents;
    /**
     * Null for a source restored by fromMap.
     */
    private final MongoCursor cursor;

    public CursorExportSource(final String queryString, final List documents, final MongoCursor cursor, final UUID connectionId, final String databaseName, final String collectionName) {
        super(connectionId, databaseName, collectionName);
        this.queryString = queryString;
        this.documents = documents;
        this.cursor = cursor;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("type", ExportSourceType.CURSOR.name());
        return map;
    }

    public static CursorExportSource fromMap(final Map data) {
        String stringId = (String)data.get("connectionId");
        String databaseName = (String)data.get("databaseName");
        String collectionName = (String)data.get("collectionName");
        String query = (String)data.get("queryString");
        // The map holds no results, so the restored source gets an empty list and a null cursor.
        CursorExportSource value = new CursorExportSource(
                query,
                new ArrayList(),
                null,
                stringId != null ? UUID.fromString(stringId) : null,
                databaseName,
                collectionName
        );
        value.setStale(true);
        return value;
    }

    @Override
    public boolean isBatched() {
        return true;
    }

    @Override
    public boolean hasQuery() {
        // An empty query counts as no query.
        return !Strings.isNullOrEmpty(queryString);
    }

    @Override
    public String getDisplayName() {
        // Line breaks and runs of tabs are removed so that a multi-line query fits on one line.
        final String displayName = this.getQueryString().replace("\n", "").replaceAll("(\t)+", "");
        // With no query text the document count is shown instead, for example "12 document(s)".
        return (Strings.isNullOrEmpty(displayName) ? (documents.size() + " document(s)") : displayName);
    }

    @Override
    public String getPathLabel() {
        final String cursorLabel = "Cursor";
        final String prevLabel = super.getPathLabel();
        // Same rule as the parent: "Cursor" is joined after the separator only when the parent
        // path is non-empty.
        return (Strings.isNullOrEmpty(prevLabel) ? "" : prevLabel + separator) + cursorLabel;
    }

    @Override
    public StyledString getStyledLabel() {
        final String cursorLabel = "Cursor";
        final StyledString prevLabel = super.getStyledLabel();
        return (Strings.isNullOrEmpty(prevLabel.getString()) ? new StyledString("") : prevLabel.append(separator)).append(cursorLabel);
    }

    @Override
    public String getCollectionName() {
        final String ret = super.getCollectionName();
        // Gives "cursor" for a null or empty name.
        return Strings.isNullOrEmpty(ret) ? "cursor" : ret;
    }

    @Override
    public String getTypeLabel() {
        return "Cursor";
    }

    @Override
    public String getDescription() {
        return "Cursor with the results of the specified query";
    }

    @Override
    public Path resolvePath(final String format) {
        final Connection3 connection = getConnection();
        final String databaseName = getDatabaseName();
        final String collectionName = getCollectionName();
        // getCollectionName above never returns null, so only a missing connection or database
        // name leads to the bare "cursor" path.
        if (connection == null || databaseName == null || collectionName == null)
            return Paths.get("cursor");

        final String escapedDatabase = Identifiers.escapeFileName(this.sanitizeFileName(connection.getName(), format), format);
        final String escapedCollection = Identifiers.escapeFileName(databaseName, format);
        final String escapedFileName = Identifiers.escapeFileName(this.sanitizeFileName(collectionName, format), format);
        return Paths.get(escapedDatabase, escapedCollection, escapedFileName, "cursor");
    }

    @Override
    public List<org.apache.commons.math3.util.Pair<String, DocumentSource>> getEntries(final ExportRequest request) throws Exception {
        // The full export reads through the cached list and the cursor together, under one entry
        // with an empty key.
        return java.util.Collections.singletonList(new org.apache.commons.math3.util.Pair<>("", new CachedDocumentSource(documents, cursor)));
    }

    @Override
    public List getValues(final ExportRequest request) throws Exception {
        // A preview of at most the first five documents; with three cached documents, all three
        // are returned.
        return java.util.Collections.singletonList(new ListDocumentSource(documents.subList(0, Math.min(5, documents.size()))));
    }

    @Override
    public String getQueryString() {
        return queryString;
    }

    @Override
    public DocumentSource createDataSet(final Connection2 socket, final FetchOptions fetchOptions) {
        // A sample of the first documents caps the count at the number fetched, for example 50
        // with 20 documents gives 20; other modes take all fetched documents.
        final int actualLimit = fetchOptions.getMode() == FetchMode.FIRST ? Math.min(fetchOptions.getCount(), documents.size()) : documents.size();
        // The sublist is a view over the cached list, not a copy.
        return new ListDocumentSource(documents.subList(0, actualLimit));
    }

    @Override
    public String getTableName() {
        return "cursor";
    }

    public void setStale(final boolean stale) {
        this.stale = stale;
    }

    @Override
    public boolean isCursorBacked() { return true; }

    @Override
    public boolean isTreeNode() { return false; }

    /**
     * Stale sources are marked in the summary, giving "Cursor (Stale)".
     */
    @Override
    public String getSummary() { return "Cursor" + (isStale() ? " (Stale)" : ""); }

    @Override
    protected String getShortLabel() { return "Cursor"; }

    @Override
    public ExportSourceType getType() {
        return ExportSourceType.CURSOR;
    }

    @Override
    public LicenseFeature getAppFeature() { return t3.utils.LicenseFeature.EXPORT_CURRENT_CURSOR; }

}

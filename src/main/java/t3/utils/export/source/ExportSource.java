package t3.utils.export.source;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;

import t3.utils.BinaryTypeNames;
import t3.utils.Platform;
import dbtool.utils.export.ExportNameProvider;
import t3.utils.pylo.documents.DocumentSource;

/**
 * Describes one selectable thing to export; the default methods give a source with no filter, no
 * query, no staleness and no license requirement.
 */
public interface ExportSource extends ExportNameProvider {
    boolean isBatched();

    default boolean hasFilter() {
        return false;
    }

    default boolean hasQuery() {
        return false;
    }

    default String getQueryString() {
        return null;
    }

    default String getRawQuery() throws Exception {
        return null;
    }

    String getDisplayName();
    String getPathLabel();
    StyledString getStyledLabel();
    UUID getConnectionId();
    /** The name of the connection the source reads from, "unspecified" once that is gone. */
    String getConnectionName();
    String getDatabaseName();
    String getCollectionName();
    String getTypeLabel();
    String getDescription();

    Path resolvePath(final String format);

    default Path getExportPath(final String format) {
        return resolvePath(format);
    }

    default boolean isStale() {
        return false;
    }

    Map toMap();

    default String getTableName() { return "table_name"; }

    /**
     * Returns whether this export source is supported.
     *
     * @return true if the source can be selected.
     */
    default boolean isSupported() { return true; }

    boolean isCursorBacked();

    boolean isTreeNode();

    /**
     * Returns the document sources of {@link #getEntries(ExportRequest)} without their keys.
     *
     * @param request properties of export dialog
     * @return list of document sources
     * @throws Exception propagated from source methods
     */
    default List getValues (final ExportRequest request) throws Exception {
        // Drops the keys from getEntries and keeps order; exceptions from getEntries pass through
        // unchanged.
        return getEntries(request)
                .stream()
                .map(Pair::getValue)
                .collect(Collectors.toList());
    }

    /**
     * Returns the document sources of this source, each paired with its key.
     *
     * @param request properties of export dialog
     * @throws Exception propagated from source methods
     */
    List<org.apache.commons.math3.util.Pair<String, DocumentSource>> getEntries (final ExportRequest request) throws Exception;

    @Override
    default String getLabel() {
        // The label shown for a source is its path label unless an implementation overrides this.
        return getPathLabel();
    }

    ExportSourceType getType();

    /** A short text naming the source in lists, e.g. "Collection" or "Cursor (Stale)". */
    String getSummary();

    /**
     * Whether the source's connection is locked read-only; a source without a connection of its
     * own is not.
     */
    default boolean isReadOnlyLocked() {
        return false;
    }

    /**
     * Returns the license feature required to export this source, or null if none is required.
     */
    default t3.utils.LicenseFeature getAppFeature() {
        // Null means the source needs no license feature.
        return null;
    }

    /**
     * On Windows, fixes a file name component that ends with a space or a dot.
     *
     * @param name          filename component to sanitize (collection name, connection name, etc.)
     * @param exportFormat  target export format
     * @return sanitized filename component
     */
    default String sanitizeFileName(String name, String exportFormat) {
        // Guard clauses: return unchanged if invalid inputs or not Windows
        if (name == null || exportFormat == null || !Platform.isWindows()) {
            // Null name or format, and any platform other than Windows, return the name as given,
            // so callers still have to handle null.
            return name;
        }

        // Windows trailing space/dot check
        if (name.endsWith(".") || name.endsWith(" ")) {
            // Only trailing spaces and dots are passed for replacement; the same characters
            // elsewhere in the name are kept.
            List<Character> trailingChars = Arrays.asList(' ', '.');
            name = BinaryTypeNames.replaceTrailingChars(name, exportFormat, trailingChars);
        }

        return name;
    }
}

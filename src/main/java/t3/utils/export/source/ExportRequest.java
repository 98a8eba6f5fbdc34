/*
 * Immutable holder of the options chosen for one export: the connection session, output name,
 * format, settings, and flags for flattening, compression, splitting and metadata. Instances come
 * only from the two create factories. Lombok generates the getters for includeMetadata, format and
 * settings, and the other getters are written by hand. Export sources receive the request in
 * getEntries and getValues.
 */
package t3.utils.export.source;

import lombok.Getter;

import t3.utils.connman.session.ConnectionSession;
import t3.utils.pylo.registry.PyloField;

public class ExportRequest {
    private final ConnectionSession connection;
    private final boolean flatten;
    private final String outputName;
    private final boolean compressed;
    private final boolean split;
    @Getter private final boolean includeMetadata;

    @Getter private final String format;

    @Getter private final PyloField settings;

    /**
     * Private, so the create factories are the only way to build a request.
     */
    private ExportRequest(
            final ConnectionSession connection,
            final boolean flatten,
            final String outputName,
            final boolean compressed,
            final boolean split,
            final boolean includeMetadata,
            final String format,
            final PyloField settings) {
        this.connection = connection;
        this.flatten = flatten;
        this.outputName = outputName;
        this.compressed = compressed;
        this.split = split;
        this.includeMetadata = includeMetadata;
        this.format = format;
        this.settings = settings;
    }

    public static ExportRequest create(
            final ConnectionSession connection,
            final boolean flatten,
            final String outputName,
            final boolean includeMetadata,
            final String format,
            final PyloField settings) {
        // The shorter factory leaves compression and splitting off.
        return new ExportRequest(connection, flatten, outputName, false, false, includeMetadata, format, settings);
    }

    public static ExportRequest create(
            final ConnectionSession connection,
            final boolean flatten,
            final String outputName,
            final boolean compressed,
            final boolean split,
            final boolean includeMetadata,
            final String format,
            final PyloField settings) {
        // Passes every flag through unchanged.
        return new ExportRequest(connection, flatten, outputName, compressed, split, includeMetadata, format, settings);
    }

    public ConnectionSession getConnection() {
        return connection;
    }

    public boolean isFlatten() {
        return flatten;
    }

    public String getOutputName() {
        return outputName;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public boolean isSplit() {
        return split;
    }
}

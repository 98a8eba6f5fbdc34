package t3.utils.transfer;

import java.nio.file.Path;

import dbtool.utils.export.DataSource2;
import dbtool.utils.export.FileDataSource;
import t3.utils.jobs.transfer.endpoints.exporters.Exporter;

/**
 * Resolves an exporter instance and the output path for an export.
 */
public interface ExportTargetResolver {
    /**
     * Returns the exporter that writes the given data source.
     */
    Exporter createExporter(DataSource2 source);

    /**
     * Resolves the output path for an export of the given file data source.
     *
     * @param fileSource data source for which the export was requested
     * @return file to write the export into
     */
    Path resolveOutputPath(FileDataSource fileSource);
}

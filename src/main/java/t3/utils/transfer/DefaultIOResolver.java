/*
 * Maps a data source to the exporter that writes to it: a file source gives a file target at the
 * same path, and a clipboard source gives a clipboard target on the shell from AppWindow.
 */
package t3.utils.transfer;

import java.nio.file.Path;

import app.eldanex.gui.AppWindow;
import dbtool.utils.export.ClipboardImportSource;
import dbtool.utils.export.FileDataSource;
import dbtool.utils.export.DataSource2;
import t3.utils.transfer.jobs.session.target.ClipboardTarget;
import t3.utils.transfer.jobs.session.target.FileTarget;
import t3.utils.jobs.transfer.endpoints.exporters.Exporter;

public class DefaultIOResolver implements ExportTargetResolver {

	@Override
	public Exporter createExporter(DataSource2 container) {

		if (container instanceof FileDataSource) {
			return new FileTarget(((FileDataSource) container).getPath().toString());
		}
		else if (container instanceof ClipboardImportSource) {
			return new ClipboardTarget(AppWindow.getShell());
		}

		// A null container also ends here, since instanceof is false for null.
		throw new UnsupportedOperationException("Unrecognized IOContainer: " + container);
	}

	@Override
	public Path resolveOutputPath(FileDataSource ioContainer) {
		// The output path is the source's own path, with no change.
		return ioContainer.getPath();
	}

}

package t3.utils.sqlexport;

import java.time.Duration;
import java.util.function.Supplier;

import t3.utils.progress.ProgressTask;
import t3.utils.pylo.documents.MongoImporter;

// computes the current ExportProgress from the importer, the writer statistics and the timer
@SuppressWarnings("rawtypes")
public class MigrationTaskRunner implements Supplier {
	private final MongoImporter job;
	private final DocumentWriter context;
	private final ProgressTask timer;
	private long totalRows;

	public MigrationTaskRunner(MongoImporter job, DocumentWriter context, ProgressTask timer) {
		this.job = job;
		this.context = context;
		this.timer = timer;
		this.totalRows = -1;
	}

	public ExportProgress getProgress() {
		return computeProgress();
	}

	private ExportProgress computeProgress() {
		Duration d = timer.getElapsed();
		ExportStats ss = this.context.getStats();

		// While the total is unknown, a call counts the documents and reports zero progress. Later
		// calls derive the percent from rows written. Multiplying before dividing keeps integer
		// precision: 100 * 250 / 1000 = 25.
		if (this.totalRows <= 0 && this.job.query != null) {
				// fetch number of records to be exported
				this.totalRows = Math.max(0, this.job.countDocuments());

				// count gathered. initialize percent complete
				return new ExportProgress(0, d, 0L, 0L, ss);
		}

		// record count known. compute percent complete
		long rowCount = ss.getRowCount();
		int percent = this.totalRows > 0 ? (int) (
			  100 * rowCount
				/ this.totalRows) : 0;

		return new ExportProgress(percent, d, Math.max(0L, this.totalRows), rowCount, ss);
	}
	    
	@Override
	public Object get() {
		return getProgress();
	}
}

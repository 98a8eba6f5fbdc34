/*
 * Holds a fixed snapshot of an export's progress: percent complete, elapsed time, total and
 * finished document counts, and the stats they were read from.
 */
package t3.utils.sqlexport;

import java.time.Duration;

public class ExportProgress {
	
	private final int percent;
	private final Duration elapsed;
	/**
	 * While the total is still being counted, the progress runner passes 0 for both total and
	 * done.
	 */
	private final long total;
	private final long done;
	private final ExportStats stats;

	public ExportProgress(int percent, Duration elapsed, long total, long done, ExportStats stats) {
		this.percent = percent;
		this.elapsed = elapsed;
		this.total = total;
		this.done = done;
		this.stats = stats;
	}

	public int getPercent() {
		return this.percent;
	}
    
	public Duration getElapsed() {
		return elapsed;
	}

	public long getTotal() {
		return total;
	}

	public long getDone() {
		return done;
	}

	public ExportStats getStats() {
		return this.stats;
	}
}

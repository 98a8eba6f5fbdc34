/*
 * Holds the fixed totals of one export run: rows, elapsed time, statements and bytes written.
 */
package t3.utils.sqlexport;

import java.time.Duration;

public class ExportStats {
	private final long rowCount;
	private final Duration duration;
	private final long statementCount;
	private final long byteCount;

	/**
	 * Converts milliseconds to a Duration and delegates to the other constructor; for example,
	 * 1500 becomes 1.5 seconds.
	 */
	public ExportStats(long rowCount, long msec, long statementCount, long byteCount) {
		this(rowCount, Duration.ofMillis(msec), statementCount, byteCount);
	}
	public ExportStats(long rowCount, Duration duration, long statementCount, long byteCount) {
		this.rowCount = rowCount;
		this.duration = duration;
		this.statementCount = statementCount;
		this.byteCount = byteCount;
	}

	public long getRowCount() {
		return this.rowCount;
	}

	public Duration getDuration() {
		return this.duration;
	}

	public long getStatementCount() {
		return this.statementCount;
	}

	public long getByteCount() {
		return this.byteCount;
	}
}

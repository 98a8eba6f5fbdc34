package t3.utils.sqlexport;

import java.io.IOException;

import t3.utils.shell.support.io.text.TextWriter;

/**
 * Writes SQL statements line by line and keeps track of the number of characters written.
 */
class ScriptWriter {

	/**
	 * Counts chars appended, not bytes. A statement adds its length plus its terminator and the
	 * newline, e.g. "SELECT 1" adds 10.
	 */
	long position = 0;
	
	private final TextWriter output;

	public ScriptWriter(final TextWriter writer) {
		this.output = writer;
	}
	
	public long getPosition() {
		return position;
	}

	final void writeNewline() throws IOException {
		this.output.append("\n");
		position++;
	}

	/** Writes the statement and its ";", so a SQL client can run the script as it stands. */
	final void writeStatement(String statement) throws IOException {
		this.output.append(statement);
		this.output.append(";");
		position += statement.length() + 1;
		writeNewline();
	}
	
	public void close() throws IOException {
		this.output.close();
	}
}

package t3.utils.sqlexport;

import java.io.IOException;

import t3.utils.transfer.migration.sink.output.ResourceType;

/**
 * Writes SQL statements line by line and keeps track of the number of characters written.
 */
class ScriptWriter {

	/**
	 * Counts chars appended, not bytes. A statement adds its length plus one for the newline, e.g.
	 * "SELECT 1" adds 9.
	 */
	long position = 0;
	
	private final ResourceType output;

	public ScriptWriter(final ResourceType writer) {
		this.output = writer;
	}
	
	public long getPosition() {
		return position;
	}

	final void writeNewline() throws IOException {
		this.output.append('\n');
		position++;
	}

	final void writeStatement(String statement) throws IOException {
		this.output.append(statement);
		position += statement.length();
		writeNewline();
	}
	
	public void close() throws IOException {
		this.output.close();
	}
}

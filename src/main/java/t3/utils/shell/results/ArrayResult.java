/*
 * Holds one JSON array parsed from shell output, with the connection it came through.
 * QueryResultParser creates it when the array is found before any non-JSON text on its line.
 */
package t3.utils.shell.results;

import app.utils.connman.Connection2;
import t3.utils.shell.ShellOutput;

public final class ArrayResult extends ExecutionResult {

  private final app.utils.document.ArrayField arrayField;
  private final Connection2 connection;

  public ArrayResult(Connection2 connection, app.utils.document.ArrayField arrayField, ShellOutput shellOutput) {
    super(shellOutput);
    this.arrayField=arrayField;
    this.connection = connection;
  }

  public app.utils.document.ArrayField getArrayField() {
    return arrayField;
  }

  public Connection2 getConnection() {
    return connection;
  }

  @Override public String toString() {
    return "ArrayResult{" + "arrayField=" + arrayField + "} " + super.toString();
  }
}

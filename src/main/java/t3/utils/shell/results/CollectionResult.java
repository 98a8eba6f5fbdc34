/*
 * Holds a run of documents parsed from shell output, with the connection. QueryResultParser builds
 * it from consecutive documents or from an array whose elements are all documents.
 */
package t3.utils.shell.results;

import java.util.List;

import app.utils.connman.Connection2;
import t3.utils.shell.ShellOutput;

public final class CollectionResult extends ExecutionResult {

  /**
   * Raw list; QueryResultParser fills it with DocumentField values.
   */
  private final List documents;
  private final Connection2 connection;


  public CollectionResult(Connection2 connection, List documents, ShellOutput shellOutput ) {
    super(shellOutput);
    this.documents = documents;
    this.connection = connection;
  }

  public List getDocuments() {
    return documents;
  }

  public Connection2 getConnection() {
    return connection;
  }

  @Override public String toString() {
    return "CollectionResult{" + "documents=" + documents + "} " + super.toString();
  }
}

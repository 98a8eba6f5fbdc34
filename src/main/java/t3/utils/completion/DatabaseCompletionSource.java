/*
 * Serves completion data from one fixed connection, database and collection, without evaluating
 * scripts. Every script argument is ignored: the database and collection lookups return
 * single-element lists of the configured names, both connection getters return the same connection
 * handle, and the collection, find and aggregate samples all come from QueryExecutor.runQuery with
 * a limit of 10 documents. getCollectionNamesOf builds an escaped getSiblingDB script, but because
 * getCollectionNames ignores it, the result is still the configured collection.
 */
package t3.utils.completion;

import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

import t3.utils.DatabaseReference;
import app.utils.connman.Connection2;
import t3.utils.connman.session.ConnectionHandle;
import app.utils.document.DocumentField;

public class DatabaseCompletionSource extends CompletionSource {
  private final Connection2 connection;

  private final String databaseName;

  private final String collectionName;

  public DatabaseCompletionSource(Connection2 connection, String databaseName, String collectionName) {
    this.connection = connection;
    this.databaseName = databaseName;
    this.collectionName = collectionName;
  }

  public String getCollectionName() {
    return this.collectionName;
  }

  @Override
  public List getDatabaseNames() {
    return List.of(new DatabaseReference(this.databaseName, "database-name"));
  }

  @Override
  public ConnectionHandle getDatabaseConnection(String script) {
    return this.connection.getHandle();
  }

  @Override
  public ConnectionHandle getCollectionConnection(String script) {
    return this.connection.getHandle();
  }

  @Override
  public List getCollectionNames(String script) {
    return List.of(new DatabaseReference(this.collectionName, "collection-name"));
  }

  @Override
  public List getCollectionNamesOf(String databaseName) {
    String script = "db.getSiblingDB(\"" + StringEscapeUtils.escapeEcmaScript(databaseName) + "\")";
    return this.getCollectionNames(script);
  }

  @Override
  public DocumentField getCollectionSample(String script) {
    return this.loadSample();
  }

  @Override
  public DocumentField getFindSample(String script, String documentVariableName) {
    return this.loadSample();
  }

  @Override
  public DocumentField getAggregateSample(String script, String documentVariableName) {
    return this.loadSample();
  }

  @Override
  public DocumentField getDefaultSample() {
    // An empty DocumentField; no query is run.
    return new DocumentField();
  }

  private DocumentField loadSample() {
    return QueryExecutor.runQuery(this.connection, this.databaseName, this.collectionName, 10);
  }
}

/*
 * Holds a shell aggregate command turned into an AggregateQuery bound to the given connection,
 * along with the originating ShellCommand and the shell output. The constructor builds the query
 * from the command's database, collection, options, collation and pipeline. A CollationException
 * raised while building propagates, so no result object is created in that case.
 */
package t3.utils.shell.results;

import com.mongodb.AggregationOptions;

import java.util.List;

import org.bson.BsonValue;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.CollationException;
import app.utils.connman.Connection2;
import t3.utils.DocumentConverter;
import t3.utils.query.model.AggregateQuery;
import t3.utils.shell.ShellOutput;
import t3.utils.shell.ShellCommand;
import t3.utils.shell.AggregateCommand;

public class AggregateRedirectResult extends ExecutionResult {

  private final ShellCommand shellCommand;
  private final AggregateQuery aggregateQuery;

  public AggregateRedirectResult(ShellCommand shellCommand, ShellOutput shellOutput, Connection2 connection,
                                 AggregateCommand aggregateCommand) throws CollationException {
    super(shellOutput);
    this.shellCommand = shellCommand;
    this.aggregateQuery = buildAggregateQuery(aggregateCommand);
    aggregateQuery.setConnection(connection);
  }

  public ShellCommand getShellCommand() {
    return shellCommand;
  }

  public AggregateQuery getAggregateQuery() {
    return aggregateQuery;
  }

  private static AggregateQuery buildAggregateQuery(AggregateCommand aggregateCommand) throws CollationException {
    AggregateQuery query = AggregateQuery.create(aggregateCommand.getDatabaseName(), aggregateCommand.getCollectionName());

    Document options = aggregateCommand.getOptions();
    AggregationOptions aggregationOptions = DocumentConverter.toAggregationOptions(options);
    // A missing collation is passed on as null.
    BsonValue collation = DocumentConverter.getCollation(options).orElse(null);
    query.setOptions(aggregationOptions);
    query.setCollation(collation);

    // Stages are appended in pipeline order.
    for (Document stage : aggregateCommand.getPipeline()) {
      // An empty stage is only logged; it is still added, so the pipeline keeps its length and
      // order.
      if (!stage.keySet().iterator().hasNext()) {
        Logger.error("Aggregate redirect query stage is empty: " + stage);
      }
      query.addStage(stage);
    }

    return query;
  }

  @Override public String toString() {
    return "AggregateQueryRedirect{" +
            "shellCommand=" + shellCommand +
            ", aggregateQuery=" + aggregateQuery +
            "} " + super.toString();
  }
}

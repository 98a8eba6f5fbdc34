/*
 * Turns a parsed shell find command into a FindQuery on the given connection, keeping the
 * originating ShellCommand and output. It also tries to build a secondary count query from the
 * command text through CountQueryFactory. Any exception there leaves the secondary query null, so
 * callers must check it.
 */
package t3.utils.shell.results;

import app.utils.connman.Connection2;
import t3.utils.query.CountQueryFactory;
import t3.utils.query.model.FindQuery;
import t3.utils.shell.ShellOutput;
import t3.utils.shell.ShellQueryInfo;
import t3.utils.shell.ShellCommand;

public class FindRedirectResult extends ExecutionResult {

  private final ShellCommand shellCommand;
  private final FindQuery findQuery;
  /**
   * Null when no count query could be built or bound to the connection.
   */
  private FindQuery secondaryQuery;

  public FindRedirectResult(ShellCommand shellCommand, ShellOutput shellOutput,
                            Connection2 connection, ShellQueryInfo shellQueryInfo) {
    super(shellOutput);
    this.shellCommand = shellCommand;
    this.findQuery = buildFindQuery(shellQueryInfo);
    findQuery.setConnection(connection);

    try {
      this.secondaryQuery = CountQueryFactory.create(shellCommand.getCommand());
      // An exception here also lands in the catch, so a half-built query is never kept.
      secondaryQuery.setConnection(connection);
    } catch (Exception ex) {
      // no secondary query could be created for this command
      this.secondaryQuery = null;
    }
  }

  public ShellCommand getShellCommand() {
    return shellCommand;
  }

  public FindQuery getFindQuery() {
    return findQuery;
  }

  public FindQuery getSecondaryQuery() { return secondaryQuery; }

  private static FindQuery buildFindQuery(ShellQueryInfo shellQueryInfo) {
    FindQuery findQuery = FindQuery.create(shellQueryInfo.getDatabaseName(), shellQueryInfo.getCollectionName());
    findQuery.withFilter(shellQueryInfo.getQuery(), shellQueryInfo.getFields());
    // Sort is applied only when it is non-null and non-empty, so an empty sort document leaves the
    // query's default.
    if (shellQueryInfo.getSort() != null && !shellQueryInfo.getSort().isEmpty()) {
      findQuery.setSort(shellQueryInfo.getSort());
    }
    // Skip and limit are always copied; the settings below are copied only when their Optional is
    // present.
    findQuery.setSkip(shellQueryInfo.getSkip());
    findQuery.setLimit(shellQueryInfo.getLimit());
    shellQueryInfo.getMaxTimeMS().ifPresent(findQuery::maxTimeMs);
    shellQueryInfo.getNoCursorTimeout().ifPresent(findQuery::setNoCursorTimeout);
    shellQueryInfo.getAllowPartialResults().ifPresent(findQuery::setAllowPartialResults);
    shellQueryInfo.getBatchSize().ifPresent(findQuery::setBatchSize);
    shellQueryInfo.getCollation().ifPresent(findQuery::setCollation);
    shellQueryInfo.getHint().ifPresent(findQuery::withHint);
    shellQueryInfo.getMax().ifPresent(findQuery::setMax);
    shellQueryInfo.getMin().ifPresent(findQuery::setMin);
    shellQueryInfo.getReturnKey().ifPresent(findQuery::setReturnKey);
    shellQueryInfo.getShowRecordId().ifPresent(findQuery::setShowRecordId);
    return findQuery;
  }

  @Override
  public String toString() {
    return "FindQueryRedirect{" +
            "shellCommand=" + shellCommand +
            ", findQuery=" + findQuery +
            "} " + super.toString();
  }
}

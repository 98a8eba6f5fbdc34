/*
 * Starts a tool process with connection-derived arguments placed ahead of the caller's arguments,
 * then attaches the cleanup action returned by CommandArgs.prepareArguments to the started
 * process.
 */
package db.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import app.utils.connman.Connection3;

public abstract class BaseToolCommand extends MongoToolExecutable {
  protected BaseToolCommand(String path, String version) throws ToolException {
    super(path, version);
  }

  @Override
  public ToolProcess startProcess(Connection3 connection, List arguments) throws ToolException {
    boolean completed = false;
    List allArguments = new ArrayList(arguments.size() + 2);
    Pair<Runnable, Collection> cleanup = CommandArgs.prepareArguments(this, connection, false);
    allArguments.addAll(cleanup.getSecond());
    allArguments.addAll(arguments);
    try {
      ToolProcess process = super.startProcess(connection, allArguments);
      process.addCleanup((Runnable)cleanup.getFirst());
      completed = true;
      return process;
    } finally {
      // If the superclass start throws, completed stays false and the cleanup runs here, because
      // no process exists to take ownership of it.
      if (!completed) {
        cleanup.getFirst().run();
      }
    }
  }
}

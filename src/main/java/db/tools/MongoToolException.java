package db.tools;

/**
 * A MongoDB command line tool (mongodump, mongorestore, mongosh) that cannot be used: its path is
 * invalid or not executable, its version is not supported, or asking it for its options failed.
 * Unchecked like every {@link ToolException}, which the tool commands declare.
 */
public class MongoToolException extends ToolException {

  public MongoToolException(String message) {
    super(message);
  }

  public MongoToolException(String message, Throwable cause) {
    super(message, cause);
  }

  public MongoToolException(Throwable cause) {
    super(cause);
  }
}

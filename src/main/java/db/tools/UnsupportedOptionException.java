/*
 * Thrown by createOption when the executable's detected options lack the named option; keeps that
 * option readable.
 */
package db.tools;

import java.nio.file.Path;

import t3.utils.CommandOption;

public class UnsupportedOptionException extends MongoToolException {
  public final CommandOption option;
  UnsupportedOptionException(CommandOption option, Path executablePath) {
      super("Option " + option + " is not supported by " + executablePath);
      this.option = option;
  }
}

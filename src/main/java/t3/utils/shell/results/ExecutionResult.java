/*
 * Base of the shell execution results; each result keeps the ShellOutput it was derived from, so
 * the raw output stays reachable.
 */
package t3.utils.shell.results;

import t3.utils.shell.ShellOutput;

public abstract class ExecutionResult {
  private final ShellOutput shellOutput;

  public ExecutionResult(ShellOutput shellOutput) {
    this.shellOutput = shellOutput;
  }

  public ShellOutput getShellOutput() {
    return shellOutput;
  }

  @Override public String toString() {
    return "ExecutionResult{" + ", shellOutput=" + shellOutput + '}';
  }
}

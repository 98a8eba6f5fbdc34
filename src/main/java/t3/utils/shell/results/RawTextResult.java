/*
 * Wraps shell output with no parsed structure; QueryResultParser puts one first in every split and
 * returns one alone when a redirect fails.
 */
package t3.utils.shell.results;

import t3.utils.shell.ShellOutput;

public class RawTextResult extends ExecutionResult {

    public RawTextResult(ShellOutput shellOutput) {
        super(shellOutput);
    }

    @Override
    public String toString() {
        return "RawTextResult{" +
                "} " + super.toString();
    }
}

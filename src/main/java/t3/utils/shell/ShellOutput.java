/*
 * Immutable result of one shell command: printed text, time taken, shell status and optional
 * details of the command that produced it.
 */
package t3.utils.shell;

import java.time.Duration;

public class ShellOutput {

    private final String text;
    private final Duration duration;

    private final ShellStatus shellStatus;

    private final CommandBody shellQueryInfo;

    /**
     * Output not timed by a read, such as a status message, gets a zero duration and no command
     * details.
     */
    public ShellOutput(String text, ShellStatus shellStatus) {
        this(text, Duration.ZERO, shellStatus);
    }

    public ShellOutput(String text, Duration duration, ShellStatus shellStatus) {
        this(text, duration, shellStatus, null);
    }

    /**
     * The other constructors chain here; command details stay null unless passed, and are typed as
     * CommandBody so any command's details fit.
     */
    public ShellOutput(String text, Duration duration, ShellStatus shellStatus, CommandBody shellQueryInfo) {
        this.text = text;
        this.duration = duration;
        this.shellStatus = shellStatus;
        this.shellQueryInfo = shellQueryInfo;
    }

    public String getText() {
        return text;
    }

    public Duration getDuration() {
        return duration;
    }

    public ShellStatus getShellStatus() {
        return shellStatus;
    }

    public CommandBody getShellQueryInfo() {
        return shellQueryInfo;
    }

    @Override
    public String toString() {
        return "ShellOutput{" +
                "text='" + text + '\'' +
                ", duration=" + duration +
                ", shellStatus=" + shellStatus +
                ", shellQueryInfo=" + shellQueryInfo +
                '}';
    }
}

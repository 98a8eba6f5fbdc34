package t3.utils.shell;

import t3.utils.BinaryTypeNames;

/**
 * Represents command input to a DBMS CLI shell.
 */
public final class ShellCommand {
    /**
     * Immutable, and every constructor ends in the six-argument one.
     */
    private final String command;
    private final String label;
    private final int timeout;
    private final boolean redirectQueries;
    private final boolean fetchShellStatus;
    private final boolean fetchShellEnvironment;

    /**
     * Constructs a ShellCommand instance.
     *
     * @param command          command input
     * @param fetchShellStatus fetch shell status information
     */
    public ShellCommand(String command, boolean fetchShellStatus) {
        // Defaults are no environment fetch, timeout 0, no query redirect and a null label.
        this(command, fetchShellStatus, false);
    }

    /**
     * Constructs a ShellCommand instance.
     *
     * @param command              command input
     * @param fetchShellStatus     fetch shell status information
     * @param fetchShellEnvironment collect info about environment
     */
    public ShellCommand(String command, boolean fetchShellStatus, boolean fetchShellEnvironment) {
        this(command, 0, false, fetchShellStatus, fetchShellEnvironment);
    }

    /**
     * Constructs a ShellCommand instance.
     *
     * @param command              command input
     * @param timeout              command timeout
     * @param redirectQueries      redirect queries issued by the command
     * @param fetchShellStatus     fetch shell status information
     * @param fetchShellEnvironment collect info about environment
     */
    public ShellCommand(String command, int timeout, boolean redirectQueries, boolean fetchShellStatus,
                        boolean fetchShellEnvironment) {
        this(command, null, timeout, redirectQueries, fetchShellStatus, fetchShellEnvironment);
    }

    /**
     * Constructs a ShellCommand instance.
     *
     * @param command              command input
     * @param label                command label
     * @param timeout              command timeout
     * @param redirectQueries      redirect queries issued by the command
     * @param fetchShellStatus     fetch shell status information
     * @param fetchShellEnvironment collect info about environment
     */
    public ShellCommand(String command, String label, int timeout, boolean redirectQueries, boolean fetchShellStatus,
                        boolean fetchShellEnvironment) {
        this.command = command;
        this.label = label;
        this.timeout = timeout;
        this.redirectQueries = redirectQueries;
        this.fetchShellStatus = fetchShellStatus;
        this.fetchShellEnvironment = fetchShellEnvironment;
    }

    public String getCommand() {
        return command;
    }

    public String getLabel() {
        return label;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean getRedirectQueries() {
        return redirectQueries;
    }

    public boolean getFetchShellStatus() {
        return fetchShellStatus;
    }

    public boolean getFetchShellEnvironment() {
        return fetchShellEnvironment;
    }

    @Override
    public String toString() {
        // The command is shortened to 512 characters. Label and timeout are left out.
        return "ShellCommand{" +
                "command='" + BinaryTypeNames.abbreviate(command, 512) + '\'' +
                ", redirectQueries=" + redirectQueries +
                ", fetchShellStatus=" + fetchShellStatus +
                ", fetchShellEnvironment=" + fetchShellEnvironment +
                '}';
    }
}

package t3.eldanex.gui.shell;

/**
 * Reports that the user cancelled opening a shell (a prompt for a password or an SSH passphrase
 * was dismissed). The window's error handler passes it to the caller and shows no dialog.
 */
public class ShellCancelled extends Exception {

    public ShellCancelled() {
        super("Opening the shell was cancelled");
    }
}

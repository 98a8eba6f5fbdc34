package t3.utils.shell;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionLogger;

/**
 * The shell's OIDC sign-in prints the verification URL and the code on lines of their own and
 * then waits for the browser; the code dialog shows the code from the lines printed so far.
 */
class AuthRunnerTest {

    @Test
    void showsTheCodePrintedOnTheLineAfterTheUrl(@TempDir Path dir) throws Exception {
        // a shell that answers each boundary and prints the sign-in prompt for db.auth
        Path exe = dir.resolve("fakesh");
        Files.writeString(exe, "#!/bin/sh\nwhile IFS= read -r line; do case \"$line\" in\n"
                + "'print(\"//'*) b=${line#print(\\\"}; echo \"test> ${b%\\\")}\" ;;\n"
                + "*db.auth*) echo 'Visit https://idp.test/device'; echo 'and enter the code ABCD2345'; sleep 2; echo '{\"ok\":1}' ;;\n"
                + "esac; done\n");
        exe.toFile().setExecutable(true);
        Connection3 c = new Connection3();
        c.setAuthMode(AuthMechanism.OIDC);
        MongoShell2 shell = new MongoShell2(c, "s1", null, null, () -> Boolean.FALSE);
        shell.start("test", exe.toString(), new ConnectionLogger() {
        });

        Display display = Display.getDefault();
        CompletableFuture<ShellOutput> result = CompletableFuture.supplyAsync(() -> new AuthRunner(shell).authenticate(c));
        // the dialog runs its own event loop, so it is looked for from a timer
        boolean[] codeShown = {false};
        display.timerExec(50, new Runnable() {
            @Override
            public void run() {
                for (Shell s : display.getShells()) {
                    codeShown[0] |= shows(s, "ABCD2345");
                }
                if (!result.isDone()) {
                    display.timerExec(50, this);
                }
            }
        });
        long end = System.currentTimeMillis() + 20_000;
        while (!result.isDone() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        shell.close();
        assertTrue(codeShown[0]);
    }

    private static boolean shows(Shell dialog, String code) {
        List<Control> todo = new ArrayList<>(List.of(dialog.getChildren()));
        while (!todo.isEmpty()) {
            Control control = todo.remove(0);
            if (control instanceof Text && ((Text) control).getText().equals(code)) {
                return true;
            }
            if (control instanceof Composite) {
                todo.addAll(List.of(((Composite) control).getChildren()));
            }
        }
        return false;
    }
}

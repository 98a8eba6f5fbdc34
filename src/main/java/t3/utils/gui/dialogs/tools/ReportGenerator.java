package t3.utils.gui.dialogs.tools;

import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutionException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.license.diagnostics.DiagnosticReport;
import t3.common.license.diagnostics.DiagnosticRunner;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Makes the activation troubleshooting report: it runs the connectivity checks against the
 * licence server with each proxy variant (the UI waits meanwhile), lets the user choose where to
 * save the report, saves it and opens the folder it is in, so the user can attach it to a support
 * request.
 */
public final class ReportGenerator {

    static final String DEFAULT_FILE_NAME = "activation-report.txt";

    private ReportGenerator() {
    }

    /**
     * @param fileName the name the save dialog proposes, or null for the default
     */
    public static void generate(Shell shell, String fileName)
            throws MalformedURLException, ExecutionException, InterruptedException {
        String[] text = new String[1];
        Exception[] failure = new Exception[1];
        BusyIndicator.showWhile(shell.getDisplay(), () -> {
            try {
                DiagnosticReport report = (DiagnosticReport) DiagnosticRunner.runAllTests().get();
                text[0] = report.buildReportText();
            } catch (InterruptedException | ExecutionException e) {
                failure[0] = e;
            }
        });
        if (failure[0] instanceof InterruptedException e) {
            Thread.currentThread().interrupt();
            throw e;
        }
        if (failure[0] instanceof ExecutionException e) {
            throw e;
        }

        FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        dialog.setText("Save Activation Report");
        dialog.setFileName(fileName == null ? DEFAULT_FILE_NAME : fileName);
        dialog.setFilterExtensions(new String[] { "*.txt", "*" });
        dialog.setOverwrite(true);
        String chosen = dialog.open();
        if (chosen == null) {
            return;
        }
        Path target = Path.of(chosen);
        try {
            Files.writeString(target, text[0], StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error(e, "Could not save the activation report");
            MessageDialogs.showError(shell, "Activation Report", "The report could not be saved.", e);
            return;
        }
        Path folder = target.toAbsolutePath().getParent();
        if (folder != null) {
            Program.launch(folder.toUri().toURL().toString());
        }
    }
}

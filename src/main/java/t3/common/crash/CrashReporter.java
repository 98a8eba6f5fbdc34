package t3.common.crash;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;

import org.pmw.tinylog.Logger;

import com.google.gson.JsonObject;

import t3.common.license.ErrorReportService;
import t3.utils.AppPaths;
import t3.utils.LicenseChecker;

/**
 * Writes a crash report when the program fails on its main thread, so that the next start can
 * tell that it crashed and support can see what happened.
 */
public final class CrashReporter {
    public static final CrashReporter INSTANCE = new CrashReporter();

    static final String CRASH_FILE = "crash-report.txt";

    private final ErrorReportService errorReports = new ErrorReportService();

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Records the failure with the version and the licence edition in force.
     */
    public void handleCaughtException(Throwable throwable) {
        Logger.error(throwable, "Unhandled failure");
        Path file = AppPaths.resolve(CRASH_FILE);
        if (file == null) {
            return;
        }
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        String report = "Time: " + Instant.now() + "\n"
                + "Version: " + LicenseChecker.getBuildInfo().getVersion() + "\n"
                + "Edition: " + LicenseChecker.getLicense().toCrashReportEditionFieldText() + "\n\n"
                + trace;
        try {
            Files.writeString(file, report, StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Could not write the crash report");
        }
    }

    /**
     * A crash report from an earlier run is posted to the error server (in the background) before
     * it is removed, so support sees it.
     *
     * @return true when a crash report from an earlier run was found (and is now removed)
     */
    public boolean removeCrashFile() {
        Path file = AppPaths.resolve(CRASH_FILE);
        try {
            if (file != null && Files.exists(file)) {
                JsonObject document = new JsonObject();
                document.addProperty("report", Files.readString(file, StandardCharsets.UTF_8));
                errorReports.report(document.toString());
            }
            return file != null && Files.deleteIfExists(file);
        } catch (IOException e) {
            Logger.warn(e, "Could not remove the crash report");
            return false;
        }
    }
}

package t3.utils.telemetry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;
import t3.utils.analytics.UsageTracker;
import t3.utils.usage.DocumentEventListener;
import t3.utils.usage.UsageEvent;

/**
 * Writes every usage event to "telemetry.log" in the settings directory, one JSON document a
 * line, so a developer can see what a debug build reports. Only debug builds started with
 * -D3t.logTelemetryToFile turn it on.
 */
public enum FileTelemetry implements DocumentEventListener {
    INSTANCE;

    static final String FILE_NAME = "telemetry.log";

    private Path file;

    /** Starts listening to the usage tracker; repeated calls do nothing. */
    public synchronized void initialize() {
        if (file != null) {
            return;
        }
        file = AppPaths.resolve(FILE_NAME);
        UsageTracker.INSTANCE.addListener(this);
        Logger.info("Usage events are written to {0}", file);
    }

    @Override
    public synchronized void receive(UsageEvent event, Document properties) {
        try {
            Files.writeString(file, properties.toJson() + System.lineSeparator(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            Logger.warn(e, "Could not write the usage event {0} to {1}", event, file);
        }
    }
}

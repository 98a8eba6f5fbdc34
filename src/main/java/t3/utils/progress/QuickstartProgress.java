/*
 * Keeps the set of Quickstart features the user has triggered at least once and stores it in a zip
 * file under the data directory. initialize loads the saved set, then registers this singleton
 * with UsageTracker and as the ProgressNotifier listener, so both kinds of event reach
 * processEvent. That method maps an event to a feature through FeatureRegistry and, the first time
 * each feature appears, adds it and rewrites the whole file as one zip entry of XStream XML.
 */
package t3.utils.progress;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.quickstart.FeatureRegistry;
import t3.eldanex.gui.quickstart.QuickstartFeature;
import t3.utils.AppPaths;
import t3.utils.XStreamSupport;
import t3.utils.usage.DocumentEventListener;
import t3.utils.usage.UsageEvent;
import t3.utils.analytics.UsageTracker;

/**
 * This class is responsible for storing if a Quickstart feature has ever been experienced by the user.
 */
public enum QuickstartProgress implements ProgressListener, DocumentEventListener {
    INSTANCE;

    /**
     * requireNonNull throws NullPointerException while the enum initializes if the data directory
     * is null.
     */
    private final Path progressPath = Paths.get(Objects.requireNonNull(AppPaths.getDataDirectory()).toString(), "progress");
    private static final String fileName = "progress_v1";

    /**
     * Raw set of QuickstartFeature values; loadProgress assigns a new instance, so a set obtained
     * earlier from getProgress is not updated by a reload.
     */
    private Set progress = new HashSet();

    public void initialize() {
        // Loading comes before registration so events received afterwards go into the restored set
        // rather than one the load later replaces.
        loadProgress();
        UsageTracker.INSTANCE.addListener(this);
        ProgressNotifier.INSTANCE.setListener(this);
    }

    public void writeProgress() {
        try {
            if (!Files.exists(progressPath)) {
                Files.createDirectories(progressPath);
            }

            try (ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(Paths.get(progressPath.toString(),fileName))))) {
                XStream xstream = XStreamSupport.createXStream();

                ZipEntry termsAcceptedEntry = new ZipEntry("3t.progress");
                zip.putNextEntry(termsAcceptedEntry);
                xstream.alias("feature", QuickstartFeature.class);
                xstream.toXML(progress, zip);
            }
        } catch (IOException e) {
            Logger.error(e, "Failed to write progress for quickstart tab to file");
        }
    }

    public void loadProgress() {
        // Clearing first means a missing or unreadable file leaves the set empty rather than
        // holding earlier contents.
        progress.clear();
        if (Files.notExists(Paths.get(progressPath.toString(),fileName))) {
            Logger.info("Progress file does not exist: " + progressPath);
            return;
        }
        try (InputStream input = new BufferedInputStream(Files.newInputStream(Paths.get(progressPath.toString(), fileName)))) {
            XStream xstream = XStreamSupport.createXStream();
            ZipInputStream zipInput = new ZipInputStream(input);
            ZipEntry propertiesEntry = zipInput.getNextEntry();
            // Only the first entry is checked; a different name, or an empty zip where
            // getNextEntry returns null, ends in the catch below with the set still empty.
            if (!propertiesEntry.getName().equals("3t.progress")) {
                throw new IllegalStateException();
            }
            // Elements with any of these names are read as QuickstartFeature, alongside the
            // "feature" name that writeProgress emits.
            xstream.alias("t3.eldanex.gui.p.cmyl", QuickstartFeature.class);
            xstream.alias("t3.eldanex.gui.p.wRYW", QuickstartFeature.class);
            xstream.alias("t3.eldanex.gui.p.r2Kw", QuickstartFeature.class);
            xstream.alias("t3.eldanex.gui.p.b", QuickstartFeature.class);
            xstream.alias("feature", QuickstartFeature.class);
            progress = (HashSet) xstream.fromXML(zipInput);

        } catch (Exception e) {
            Logger.error(e, "Failed to load progress (unable to load file)");
        }

    }

    public Set getProgress() {
        return progress;
    }



    @Override
    public void receive(UsageEvent usageEvent, Document document) {
        processEvent(usageEvent);
    }

    @Override
    public void receive(ProgressEvent progressEvent) {
        processEvent(progressEvent);
    }

    private void processEvent(Enum e){
        QuickstartFeature feature = (QuickstartFeature) FeatureRegistry.eventCategories.get(e);// checks if feature is present in the registry, we don't care about events from other features
        if (feature == null) return;
        // Writing only when a feature is new keeps repeated events from rewriting the file.
        if (!progress.contains(feature)) {
            progress.add(feature);
            writeProgress();
        }
    }
}

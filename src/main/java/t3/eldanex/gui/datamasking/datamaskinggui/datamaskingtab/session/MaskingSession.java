package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.session;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.HistoryEntry;

/**
 * The state of one masking run: the random source the methods draw from, the values masked so far
 * and two logs, the exceptions met while masking (shown in the unit's "Exception Logs" tab or
 * written to the log file) and the history of the runs and of the edits of the configuration
 * (the "History" tab).
 */
public class MaskingSession {

    private final Random random;

    private final List<String> data = new ArrayList<>();

    private final List<String> history = new ArrayList<>();

    private long maskedValues;

    private long pendingValues;

    private long batches;

    private Date startedAt;

    public MaskingSession() {
        this(new Random());
    }

    public MaskingSession(Random random) {
        this.random = random;
    }

    public Random getRandom() {
        return random;
    }

    /** The exception log of the run, one line per problem. */
    public synchronized List<String> getData() {
        return new ArrayList<>(data);
    }

    /** The history of the runs of this session, one line per event. */
    public synchronized List<String> getHistory() {
        return new ArrayList<>(history);
    }

    public synchronized long getMaskedValues() {
        return maskedValues;
    }

    public synchronized boolean isStarted() {
        return startedAt != null;
    }

    public synchronized void start() {
        startedAt = new Date();
        maskedValues = 0;
        pendingValues = 0;
        batches = 0;
        data.clear();
        addHistory("Data masking started");
    }

    /** A value was masked; it counts once its batch is committed. */
    public synchronized void valueMasked() {
        pendingValues++;
    }

    /** The values masked since the last commit are handed on to the target. */
    public synchronized void commit() {
        maskedValues += pendingValues;
        pendingValues = 0;
        batches++;
    }

    public synchronized void finish() {
        commit();
        addHistory("Data masking finished: " + maskedValues + " values masked in " + batches + " batches");
        startedAt = null;
    }

    /** A change made to the unit's configuration, for the history tab. */
    public synchronized void addEntry(HistoryEntry entry) {
        addHistory(entry.toString());
    }

    public synchronized void logError(String message) {
        data.add(stamp() + " " + message);
    }

    private void addHistory(String event) {
        history.add(stamp() + " " + event);
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}

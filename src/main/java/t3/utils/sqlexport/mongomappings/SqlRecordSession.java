package t3.utils.sqlexport.mongomappings;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.utils.sqlexport.schema.SqlObjectName;
import t3.utils.sqlexport.schema.StageNode;

/**
 * The state of one migration run of a collection: the rows written per table so far (numbering
 * the generated keys; an incremental run starts from the counts saved by the previous one) and
 * the run's log, written to the log file when there is one.
 */
public class SqlRecordSession implements AutoCloseable {

    /** The messages of a run: each goes to the log file (if any) and to the application log. */
    public static class Log {
        private final PrintWriter out;

        Log(PrintWriter out) {
            this.out = out;
        }

        public synchronized void addMessage(String message) {
            Logger.info(message);
            if (out != null) {
                out.println(LocalDateTime.now() + " " + message);
                out.flush();
            }
        }
    }

    private final Map<SqlObjectName, StageNode> tableNodes = new LinkedHashMap<>();
    private final Map resumeOffsets;
    private final Log log;
    private final PrintWriter out;

    /**
     * @param title what the run is, written at the top of the log
     * @param logFile where the log goes; null for none
     * @param resumeOffsets rows already written per table name by earlier runs (may be null)
     */
    public SqlRecordSession(String title, File logFile, Map resumeOffsets) {
        this.resumeOffsets = resumeOffsets;
        PrintWriter writer = null;
        if (logFile != null) {
            try {
                writer = new PrintWriter(logFile, StandardCharsets.UTF_8);
            } catch (IOException e) {
                Logger.warn(e, "Could not open the log file {}", logFile);
            }
        }
        this.out = writer;
        this.log = new Log(writer);
        log.addMessage(title);
    }

    public Log getLog() {
        return log;
    }

    /** The row counter of each table the run has written to. */
    public Map<SqlObjectName, StageNode> getTableNodes() {
        return tableNodes;
    }

    /** The counter of table, starting from the saved count of its name for a resumed run. */
    public StageNode counterFor(SqlObjectName table) {
        return tableNodes.computeIfAbsent(table, t -> {
            Object saved = resumeOffsets == null ? null : resumeOffsets.get(t.getName());
            return new StageNode(saved instanceof Number ? ((Number) saved).intValue() : 0);
        });
    }

    @Override
    public void close() {
        if (out != null) {
            out.close();
        }
    }
}

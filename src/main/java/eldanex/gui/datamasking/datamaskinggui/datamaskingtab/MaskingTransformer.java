package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.session.MaskingSession;
import t3.utils.AppPaths;
import t3.utils.editor.EditorContext;
import t3.utils.transfer.pipeline.sink.ImportSinkSource;

/**
 * Puts data masking in front of a transfer pipeline's sink: the import and export jobs hand over
 * their sink and the masked fields of their unit (see {@link MaskingTab#getRules()}), and get back
 * a {@link MaskingLogProcessor} that masks a copy of each document before the sink gets it. With
 * no masked field the processor passes the documents on as they are.
 */
public class MaskingTransformer {

    /** The file the exceptions of a masking run without a tab are appended to, in the data directory. */
    static final String LOG_FILE_NAME = "datamasking.log";

    private final ImportSinkSource next;

    private final List fields;

    private final EditorContext logViewer;

    private File logFile;

    private final MaskingSession session = new MaskingSession();

    private MaskingTransformer(ImportSinkSource next, List fields, EditorContext logViewer) {
        this.next = next;
        this.fields = fields != null ? fields : new ArrayList();
        this.logViewer = logViewer;
    }

    /**
     * A masking step in front of next for the given masked fields; the exceptions of the run go to
     * logViewer when given (a masking tab's log), else to the log file once {@link #configure()} set it.
     */
    public static MaskingTransformer create(ImportSinkSource next, List fields, EditorContext logViewer) {
        return new MaskingTransformer(next, fields, logViewer);
    }

    /** Same as {@link #create(ImportSinkSource, List, EditorContext)}. */
    public static MaskingTransformer wrap(ImportSinkSource next, List fields, EditorContext logViewer) {
        return create(next, fields, logViewer);
    }

    /** Writes the exceptions of a run without a log viewer to the masking log file of the data directory. */
    public MaskingTransformer configure() {
        if (logViewer == null) {
            logFile = AppPaths.resolveDataFile(LOG_FILE_NAME).toFile();
        }
        return this;
    }

    public MaskingLogProcessor build() {
        return new MaskingLogProcessor(next, fields, session, logViewer, logFile, false, false);
    }
}

/*
 * A pipeline stage between an import source and the next sink; when masking is on, it masks each
 * document's fields and hands the results on in batches. Calls go start, then accept once per
 * document, then finish, then close. start begins the masking session. finish flushes the last
 * batch, passes finish downstream and exports the session log unless deferLog is set. close
 * releases the session and the log writer. When masking is off, each of these calls is simply
 * forwarded to next.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField;
import t3.utils.editor.EditorContext;
import t3.utils.transfer.pipeline.sink.ImportContext;
import t3.utils.transfer.pipeline.sink.ImportSinkSource;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.session.LogExporter;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.session.MaskingSession;

public class MaskingLogProcessor implements ImportSinkSource {
    private final BufferedWriter logWriter;

    private final EditorContext  masker;
    private final ImportSinkSource next;
    private final List           fields;
    private final List           pending = new ArrayList<>();
    /**
     * Flush threshold: the 101st pending document triggers a flush of the first 100, so every
     * flushed batch except the one flushed in finish holds 100 documents.
     */
    private static final int     BATCH_SIZE = 100;
    private final boolean        masking;
    private final boolean        deferLog;
    private MaskingSession         session;

    MaskingLogProcessor(ImportSinkSource next, List fields, MaskingSession session, EditorContext masker, File file, boolean masking, boolean deferLog) {
        this.next = next;
        this.fields = fields;
        this.session = session;
        this.masker = masker;
        this.logWriter = openWriter(file);
        // Masking is on when the caller asks for it or when any field in the list reports
        // isMasked; with an empty list and masking false it stays off.
        this.masking = masking || hasMaskedFields(fields);
        this.deferLog = deferLog;
    }

    @Override
    public void start() {
        if (masking) {
            MaskingSessionHelper.begin(session);
        }

        next.start();
    }

    @Override
    public void accept(DocumentField doc, ImportContext context) {
        if (!masking) {
            next.accept(doc, context);
            return;
        }

        // Fields are masked on the result of copyDocument, not on doc itself.
        DocumentField copy = doc.copyDocument();

        for (MaskingField field : (List<MaskingField>)fields) {
            maskField(copy, field);
        }

        // masked documents are handed on in batches
        if (pending.size() >= BATCH_SIZE) {
            flushPending();
        }

        pending.add(ActionBinding.of(copy, context));
    }

    /**
     * Without a session each field is skipped with a warning, and the document still goes into the
     * batch unmasked.
     */
    private void maskField(DocumentField doc, MaskingField field) {
        if (session == null) {
            Logger.warn("No data masking session instantiated");
            return;
        }

        MaskingSessionHelper.maskField(doc, field, session);
    }

    @Override
    public void finish(ImportContext context) {
        if (masking) {
            flushPending();
            pending.clear();
        }

        next.finish(context);

        // When deferLog is set, neither the export nor MaskingSessionHelper.end runs here.
        if (masking && !deferLog) {
            if (session != null) {
                LogExporter.export(session.getData(), masker != null ? masker : logWriter, masker == null);
            }
            MaskingSessionHelper.end(session);
        }
    }

    /**
     * Commits the session before handing documents on, then forwards each pending binding to next
     * in arrival order.
     */
    private void flushPending() {
        MaskingSessionHelper.commit(session);
        pending.forEach((Consumer<ActionBinding>) binding -> { binding.applyTo(next); });
        pending.clear();
    }

    /** This processor, as the sink the pipeline writes to. */
    public ImportSinkSource getSink() {
        return this;
    }

    /** Same as {@link #getSink()}. */
    public ImportSinkSource toSource() {
        return this;
    }

    @Override
    public void close() {
        next.close();

        if (masking) {
            // Clearing the session makes later maskField calls warn and skip instead of using it.
            session = null;
            closeLogWriter();
        }
    }

    /**
     * APPEND together with CREATE adds to an existing log file or creates a new one; a null file
     * or an IOException gives a null writer, which closeLogWriter checks for.
     */
    private BufferedWriter openWriter(File file) {
        BufferedWriter writer = null;

        if (file != null) {
            try {
                writer = Files.newBufferedWriter(file.getAbsoluteFile().toPath(), StandardCharsets.UTF_8,
                                                        StandardOpenOption.APPEND,
                                                        StandardOpenOption.CREATE);
            } catch (IOException e) {
                // ignore, continue without report
            }
        }

        return writer;
    }

    private void closeLogWriter() {
        if (logWriter != null) {
            try {
                logWriter.close();
            } catch (IOException e) {
                Logger.warn(e, "Exception while closing data masking log writer.");
            }
        }
    }

    private boolean hasMaskedFields(List list) {
        return ((List<MaskingField>)list).stream().anyMatch(MaskingField::isMasked);
    }
}

package t3.analysis;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import analysis.query.AnalysisListener;
import analysis.query.AnalysisWorker;
import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.document.FieldType;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTab;
import t3.analysis.model.AnalysisResult;
import t3.analysis.model.FieldNode;
import t3.analysis.model.TypeNode;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.sqlexport.model.MongoField;
import t3.utils.sqlexport.model.MongoType;

/**
 * The fields of a collection as a data masking configuration, read by a schema analysis
 * ({@link AnalysisWorker}) of its documents: every field with the types it was seen with, the
 * fields of embedded documents and the elements of arrays below their field, nothing masked yet.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /**
     * Analyses a random sample of sampleSize documents of the collection (every document for 0)
     * while a progress dialog keeps the window responsive, then hands the root field (the
     * documents) and its fields to the callback. It returns once the callback has run; when the
     * analysis fails the user is told why and the callback is not called.
     */
    public static void analyze(int sampleSize, Composite composite, UUID connectionId, String database,
            String collection, BiConsumer<MaskingField, List> callback) {
        AtomicReference<AnalysisResult> result = new AtomicReference<>();
        AtomicReference<String> failure = new AtomicReference<>();
        try {
            new ProgressMonitorDialog(composite.getShell()).run(true, false, monitor -> {
                monitor.beginTask("Analysing the fields of " + database + "." + collection, IProgressMonitor.UNKNOWN);
                Connection2 connection = AppWindow.getInstance().getConnectionApp().openConnectionById(connectionId, false);
                if (connection == null) {
                    failure.set("The connection could not be opened.");
                    return;
                }
                new AnalysisWorker(AnalysisSource.forCollection(connection, false, database, collection), "{}", "{}",
                        sampleSize > 0 ? AnalysisMode.RANDOM_DOCS : AnalysisMode.ALL_DOCS, sampleSize, false,
                        new AnalysisListener() {
                            @Override
                            public void onFinished(AnalysisResult analysis) {
                                result.set(analysis);
                            }

                            @Override
                            public void onAborted(AnalysisResult analysis, String message) {
                                failure.set(message);
                            }

                            @Override
                            public void onError(AnalysisResult analysis, String message, Throwable throwable) {
                                failure.set(message + (throwable == null ? "" : "\n" + throwable.getMessage()));
                            }
                        }).run();
            });
        } catch (InvocationTargetException | InterruptedException e) {
            Logger.error(e, "Could not analyse {}.{}", database, collection);
            failure.set(String.valueOf(e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
        }
        if (result.get() == null) {
            MessageDialogs.showError(composite.getShell(), "New Configuration", "The fields of " + database + "."
                    + collection + " could not be read: " + failure.get());
            return;
        }
        MaskingField root = new MaskingField(null, new MongoField(collection, List.of(new MongoType(FieldType.OBJECT))));
        // The tab links the fields to one another while they are added; the callback installs its own.
        new MaskingTab(root);
        addFields(root, result.get().root);
        callback.accept(root, root.getChildFields());
    }

    /** Adds the fields found below the node: sub-fields of its documents, elements of its arrays. */
    private static void addFields(MaskingField parent, FieldNode node) {
        for (TypeNode type : node.getTypes()) {
            for (FieldNode child : type.getChildren()) {
                MaskingField field = new MaskingField(parent, new MongoField(child.getName(),
                        child.getTypes().stream().map(t -> new MongoType(t.getType())).toList()));
                parent.addChildNode(field, child.isArrayIndex() || child.isElementTypeSummary());
                addFields(field, child);
            }
        }
    }
}

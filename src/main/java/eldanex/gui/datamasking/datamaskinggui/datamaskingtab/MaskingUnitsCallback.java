/*
 * Receives the outcome of an import session and shows it in the owning ButtonPanel's field view.
 * Each callback queues its work through runInUi, returns early if the field view has been
 * disposed, clears the busy state, and then shows the fields printed as text, an emptied view, or
 * the error message.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;
import java.util.stream.Collectors;

import app.core.FeatureFlags;
import app.utils.uuid.DocumentSerializer;
import app.utils.data.loading.sources.FieldSource;
import app.utils.data.loading.tasks.ImportSession;
import app.utils.data.loading.tasks.ImportSinkTask;
import app.utils.document.DocumentNode;
import t3.utils.swt.WidgetUtils;

class MaskingUnitsCallback implements ImportSinkTask {

    final ButtonPanel owner;

    final FieldSource source;

    MaskingUnitsCallback(final ButtonPanel owner, final FieldSource source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public void onComplete(final ImportSession session) {
        final FieldSource fieldSource = source;
        // Widget changes go through runInUi so the field view is touched on the UI thread,
        // whatever thread reports completion.
        WidgetUtils.runInUi(() -> {
            final DocumentSerializer documentSerializer = new DocumentSerializer();
            final List<DocumentNode> fields = fieldSource.getFields();
            // Each field is passed through FeatureFlags.applyFlag before it is printed.
            fields.forEach(FeatureFlags::applyFlag);
            // Yields one printed string per field, in the order getFields returns them.
            List<String> instances =
                fields.stream().map(d -> documentSerializer.getPrinter().print(d).text)
                    .collect(Collectors.toList());

            // The panel may have been closed while the import ran; a disposed view is left alone.
            if( WidgetUtils.isDisposed(owner.fieldView) )
                return;

            owner.fieldView.setBusy(false);
            owner.fieldView.setItems(instances);
        });

    }

    @Override
    public void onReset(final ImportSession session) {
        WidgetUtils.runInUi(() -> {
            if( WidgetUtils.isDisposed(owner.fieldView) )
                return;

            owner.fieldView.setBusy(false);
            owner.fieldView.clear();
        });
    }

    @Override
    public void onError(final ImportSession session, final Throwable th) {
        WidgetUtils.runInUi(() -> {
            if( WidgetUtils.isDisposed(owner.fieldView) )
                return;

            owner.fieldView.setBusy(false);
            // Only the throwable's message is shown, which may be null for exceptions created
            // without one.
            owner.fieldView.setErrorMessage(th.getMessage());
        });
    }

}

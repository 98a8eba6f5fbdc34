package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.evnorio.ComparisonConfig;
import app.utils.document.DiffKind;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.uuid.DocumentSerializer;
import app.utils.uuid.async.AbstractTask;
import sync.view.SyncViewContainer;
import t3.compare.result.entry.DiffEntry;
import t3.utils.diff.CompareOptions;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mongo.compare.CompareSession;

/**
 * Shows the outcome of a document comparison on the UI thread: the compared pairs become the compare
 * view's rows (by _id, in its profile's collections) and it shows their first page, or the error
 * is reported. With displayDiffs a summary
 * tells how many pairs differ; with displayLimits a note tells when the selections were of
 * different sizes, so some documents had no partner.
 */
class CompareCallback extends AbstractTask {

    final DocsViewControllerMongo host;
    final SyncViewContainer container;
    final TaskHandle handle;
    final CompareSession session;
    final List<DocumentField2> sourceList;
    final CompareOptions options;
    final List<DocumentField2> targetList;
    final boolean displayDiffs;
    final boolean displayLimits;

    CompareCallback(DocsViewControllerMongo host, SyncViewContainer container, TaskHandle handle, CompareSession session,
            List<DocumentField2> sourceList, CompareOptions options, List<DocumentField2> targetList, boolean displayDiffs,
            boolean displayLimits) {
        this.host = host;
        this.container = container;
        this.handle = handle;
        this.session = session;
        this.sourceList = sourceList;
        this.options = options;
        this.targetList = targetList;
        this.displayDiffs = displayDiffs;
        this.displayLimits = displayLimits;
    }

    @Override
    public void run() {
        if (container.isDisposed())
            return;
        if (hasError()) {
            MessageDialogs.showError(container.getShell(), "Compare Documents", getError());
            return;
        }
        Logger.debug("compared {0} pair(s), {1} differing", session.getPairs().size(), session.getDifferingCount());
        ComparisonConfig profile = container.getProfile();
        DocumentSerializer serializer = new DocumentSerializer();
        List<DiffEntry> entries = new ArrayList<>();
        for (DocumentField[] pair : session.getPairs()) {
            entries.add(new DiffEntry(DiffKind.DIFFERING, profile == null ? null : profile.getSourceConfig(),
                    profile == null ? null : profile.getTargetConfig(), pair[0] == null ? null : pair[0].evaluateSelf(serializer),
                    pair[1] == null ? null : pair[1].evaluateSelf(serializer)));
        }
        container.setPairs(entries);
        container.goToPage(0);
        if (displayLimits && sourceList.size() != targetList.size()) {
            MessageDialogs.showInfo(container.getShell(), "Compare Documents", "Only the first "
                    + Math.min(sourceList.size(), targetList.size()) + " documents of each side were compared.");
        }
        if (displayDiffs) {
            MessageDialogs.showInfo(container.getShell(), "Compare Documents",
                    session.getDifferingCount() + " of " + session.getPairs().size() + " document pair(s) differ.");
        }
    }
}

package t3.eldanex.gui.currentops;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.docsview.FilterQuery;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.eldanex.gui.stats.BaseStatsTab;
import t3.utils.CurrentOpsQuery;
import t3.utils.gui.ContextMenuItem;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.layout.BaseTabDescriptor;

/**
 * Tab listing the operations the server runs now (the currentOp command), one document per
 * operation; opened for one operation (opid) or one host, it lists only that one.
 */
public final class CurrentOpsTab extends BaseStatsTab {

    private final String opid;
    private final String host;

    /**
     * Use this method so that initialize() runs after construction; onTabSelected does nothing
     * until then.
     */
    public static CurrentOpsTab create(Composite parent, AppWindow appWindow, Connection2 connection, String opid,
            String host) {
        CurrentOpsTab view = new CurrentOpsTab(parent, appWindow, connection, opid, host);
        view.initialize();
        return view;
    }

    private CurrentOpsTab(Composite parent, AppWindow appWindow, Connection2 connection, String opid, String host) {
        super(parent, appWindow, connection);
        this.opid = opid;
        this.host = host;
        infoLabel.setText(opid != null ? "Current Operation " + opid : "Current Operations");
    }

    @Override
    public void onTabSelected() {
        if (!isInitialized()) { return; }
        super.onTabSelected();
        AppWindow.getInstance().selectConnection(getConnection().getId());
    }

    /** The currentOp command, narrowed to the tab's operation and host when it has them. */
    Document buildCommand() {
        Document command = new Document("currentOp", 1);
        if (opid != null && !opid.isEmpty()) {
            // A plain number is the opid of a single server; "shard:number" names one on a shard.
            command.append("opid", opid.matches("\\d+") ? (Object) Long.valueOf(opid) : opid);
        }
        if (host != null && !host.isEmpty()) {
            command.append("host", host);
        }
        return command;
    }

    @Override
    public void refresh() {
        // Only one read may run at a time; a second request just shows a warning.
        if (busy) {
            MessageDialogs.showWarning(getShell(), "Busy", "Previous operation still running!");
            return;
        }
        final Display display = getDisplay();
        final Connection2 connection = getConnection();
        final Document command = buildCommand();
        connection.getServerOperations().readDocuments(connection,
            () -> connection.getDatabase("admin").runCommand(command).getList("inprog", Document.class),
            List.of("operation"),
            (CurrentOpsQuery result) -> {
                if (display.isDisposed()) { return; }
                display.asyncExec(() -> {
                    hideProgress();
                    setQueryResult(result, false);
                });
            },
            (Throwable t) -> {
                if (display.isDisposed()) { return; }
                display.asyncExec(() -> {
                    showServerError("Current Operations", t);
                    hideProgress();
                });
            });
        showProgress("Reading current operations", true, false);
        refreshing = false;
    }

    /** Adds Kill Operation: it ends the operation of the selected document (killOp on admin). */
    @Override
    protected void fillContextMenu(Menu menu, FilterQuery query) {
        super.fillContextMenu(menu, query);
        List<DocumentField2> selected = docsView.getSelectedFields();
        DocumentField2 field = selected.isEmpty() ? null : selected.get(0);
        DocumentField record = field instanceof DocumentField ? (DocumentField) field : field == null ? null : field.getRecord();
        Object op = record == null ? null : record.getFieldValue("opid");
        MenuItem kill = new ContextMenuItem(menu, SWT.PUSH);
        kill.setText("Kill Operation");
        kill.setEnabled(op != null);
        kill.addListener(SWT.Selection, e -> {
            if (!MessageDialogs.confirm(getShell(), "Kill Operation", "Kill the operation " + op + "?")) { return; }
            final Display display = getDisplay();
            getConnection().getServerOperations().readCommand(getConnection(), "admin",
                new Document("killOp", 1).append("op", op), "kill operation",
                result -> display.asyncExec(() -> { if (!isDisposed()) { refresh(); } }),
                t -> display.asyncExec(() -> showServerError("Kill Operation", t)));
        });
    }

    @Override
    public void setQueryResult(CurrentOpsQuery query, boolean replaceValues) {
        // The posted result may run after this tab was disposed.
        if (isDisposed()) { return; }
        super.setQueryResult(query, replaceValues);
    }

    /** The operations listed are those of the moment; the tab is not kept with the session. */
    @Override
    public BaseTabDescriptor getDescriptor() {
        return null;
    }
}

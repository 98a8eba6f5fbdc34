package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import t3.eldanex.gui.q.MaskingOptions;
import t3.utils.swt.WidgetUtils;

/**
 * Runs data masking units for the window: each enabled unit reads, masks and writes its
 * collection on the connection the context names; the outcome is shown on the window's shell.
 */
public class DataMaskingController {

    private final Supplier<Shell> shell;

    public DataMaskingController(Supplier<Shell> shell) {
        this.shell = shell;
    }

    /** Runs the options' units on the options' connection. */
    public void applyOptions(MaskingOptions options, boolean inBackground) {
        runDataMasking(options.getContext(), options.getUnits(), inBackground);
    }

    /**
     * Runs the enabled units of the list on the connection of the context, on a worker thread when
     * inBackground is set (the window stays usable), else in the caller's thread.
     */
    public void runDataMasking(DataMaskingContext context, List units, boolean inBackground) {
        Connection3 connection = ConnectionManager.getInstance().findById(context.getConnectionId());
        if (connection == null) {
            showResult(MessageDialog.ERROR, "The connection of the data masking units is not available.");
            return;
        }
        Runnable job = () -> runUnits(connection::getDatabase, (List<DataMaskingUnit>) units);
        if (inBackground) {
            Thread worker = new Thread(job, "Data masking");
            worker.setDaemon(true);
            worker.start();
        } else {
            job.run();
        }
    }

    /** Each unit runs on its own; a failed unit is reported and the next one still runs. */
    void runUnits(Function<String, MongoDatabase> databases, List<DataMaskingUnit> units) {
        StringBuilder report = new StringBuilder();
        boolean failed = false;
        for (DataMaskingUnit unit : units) {
            if (!unit.isEnabled()) {
                continue;
            }
            String name = unit.getDatabaseName() + "." + unit.getCollectionName();
            try {
                long count = unit.run(databases);
                report.append(name).append(": ").append(count).append(" documents masked into ")
                        .append(unit.getTargetDatabase()).append('.').append(unit.getTargetCollection()).append('\n');
            } catch (RuntimeException e) {
                Logger.error(e, "Data masking of {} failed", name);
                report.append(name).append(": ").append(e.getMessage()).append('\n');
                failed = true;
            }
        }
        if (report.length() == 0) {
            report.append("No enabled data masking unit to run.");
        }
        showResult(failed ? MessageDialog.ERROR : MessageDialog.INFORMATION, report.toString().trim());
    }

    private void showResult(int kind, String message) {
        WidgetUtils.runInUi(() -> {
            Shell parent = shell.get();
            if (parent == null || parent.isDisposed()) {
                Logger.info(message);
                return;
            }
            MessageDialog.open(kind, parent, "Data Masking", message, 0);
        });
    }
}

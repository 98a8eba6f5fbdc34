package t3.eldanex.gui.stats;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.utils.BinaryTypeNames;
import t3.eldanex.gui.status.StatusTab;
import t3.utils.swt.tabs.BaseTab;

/**
 * Tab of live charts of the server status: it reads the serverStatus document at the chosen
 * interval and plots operations, connections, network traffic and memory over the last
 * ChartDefinition2.MAX_SAMPLES samples. Reading stops when the tab is closed.
 */
public final class ServerStatusChartsTab extends BaseTab implements StatusTab {

    private static final int[] INTERVALS = { 1, 2, 5, 10, 30, 60 };
    private static final int DEFAULT_INTERVAL = 2;

    private final List<ChartDefinition2> charts = new ArrayList<>();
    private final List<ConnectionPanel> panels = new ArrayList<>();
    private Label statusLabel;
    private int intervalSeconds = DEFAULT_INTERVAL;
    private boolean reading;

    public static ServerStatusChartsTab create(Composite parent, Connection2 connection) {
        ServerStatusChartsTab tab = new ServerStatusChartsTab(parent, connection);
        tab.readStatus();
        return tab;
    }

    private ServerStatusChartsTab(Composite parent, Connection2 connection) {
        super(parent, SWT.NONE, connection);
        setTitle("Server Status Charts");
        defineCharts();
        buildLayout();
    }

    private void defineCharts() {
        Function<Number, String> bytes = value -> BinaryTypeNames.formatSize(value.longValue());
        charts.add(new ChartDefinition2(1, "Operations", "Operations the server ran in each interval, by type",
                List.of(new ChartDefinition("opcounters.insert", "insert", true),
                        new ChartDefinition("opcounters.query", "query", true),
                        new ChartDefinition("opcounters.update", "update", true),
                        new ChartDefinition("opcounters.delete", "delete", true),
                        new ChartDefinition("opcounters.getmore", "getmore", true),
                        new ChartDefinition("opcounters.command", "command", true))));
        charts.add(new ChartDefinition2(2, "Connections", "Open and available client connections",
                List.of(new ChartDefinition("connections.current", "current", false),
                        new ChartDefinition("connections.available", "available", false))));
        charts.add(new ChartDefinition2(3, "Network", "Bytes received and sent in each interval",
                List.of(new ChartDefinition("network.bytesIn", "in", true),
                        new ChartDefinition("network.bytesOut", "out", true)),
                bytes, bytes));
        charts.add(new ChartDefinition2(4, "Memory (MB)", "Resident and virtual memory of the server process",
                List.of(new ChartDefinition("mem.resident", "resident", false),
                        new ChartDefinition("mem.virtual", "virtual", false))));
    }

    private void buildLayout() {
        setLayout(new GridLayout(2, true));

        Composite bar = new Composite(this, SWT.NONE);
        bar.setLayout(new GridLayout(3, false));
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        new Label(bar, SWT.NONE).setText("Read every");
        Combo intervalCombo = new Combo(bar, SWT.READ_ONLY);
        for (int seconds : INTERVALS) {
            intervalCombo.add(seconds + " s");
        }
        intervalCombo.select(java.util.Arrays.stream(INTERVALS).boxed().toList().indexOf(DEFAULT_INTERVAL));
        intervalCombo.addListener(SWT.Selection, e -> setInterval(INTERVALS[intervalCombo.getSelectionIndex()]));
        statusLabel = new Label(bar, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        for (ChartDefinition2 chart : charts) {
            chart.setInterval(intervalSeconds, TimeUnit.SECONDS);
            ConnectionPanel panel = new ConnectionPanel(this, chart);
            GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
            data.minimumHeight = 150;
            panel.setLayoutData(data);
            panels.add(panel);
        }
    }

    /** A new interval starts the lines afresh, so one line never mixes two intervals. */
    private void setInterval(int seconds) {
        intervalSeconds = seconds;
        for (int i = 0; i < charts.size(); i++) {
            charts.get(i).setInterval(seconds, TimeUnit.SECONDS);
            charts.get(i).clearPoints();
            panels.get(i).updateChart();
            panels.get(i).markDirty();
        }
    }

    /** Reads the status document off the UI thread, plots it, and schedules the next read. */
    private void readStatus() {
        if (isDisposed() || reading) {
            return;
        }
        reading = true;
        final Connection2 connection = getConnection();
        final Display display = getDisplay();
        Thread reader = new Thread(() -> {
            Document status = null;
            Throwable failure = null;
            try {
                status = connection.getDatabase("admin").runCommand(new Document("serverStatus", 1));
            } catch (RuntimeException e) {
                failure = e;
            }
            final Document read = status;
            final Throwable error = failure;
            if (!display.isDisposed()) {
                display.asyncExec(() -> plot(read, error));
            }
        }, "Server status charts");
        reader.setDaemon(true);
        reader.start();
    }

    private void plot(Document status, Throwable error) {
        reading = false;
        if (isDisposed()) {
            return;
        }
        if (error != null) {
            Logger.warn(error, "Reading the server status failed");
            statusLabel.setText("Reading the server status failed: " + error.getMessage());
        } else {
            statusLabel.setText("");
            for (int i = 0; i < charts.size(); i++) {
                charts.get(i).addDocument(status);
                panels.get(i).updateChart();
                panels.get(i).markDirty();
            }
        }
        statusLabel.getParent().layout();
        getDisplay().timerExec(intervalSeconds * 1000, this::readStatus);
    }
}

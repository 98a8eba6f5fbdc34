package t3.utils.export.ui;

import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;

import app.utils.connman.Connection2;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.DatabaseExportSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.tabs.ExportTab;
import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * The Export tab opened from the connection tree on one collection (or, without a collection, on a
 * whole database), with the export format to choose: choosing another format rebuilds the units.
 */
public class ExportPanel extends ExportTab {

    private final ExportSource source;
    private final Combo formatCombo;

    private ExportPanel(ClientHandle folder, Connection2 connection, String database, String collection) {
        super(folder);
        setTitle("Export");
        UUID connectionId = connection == null ? null : connection.getId();
        source = collection == null || collection.isEmpty()
                ? new DatabaseExportSource(connectionId, database)
                : new CollectionSource(connectionId, database, collection);

        new Label(this, SWT.NONE).setText("Format:");
        formatCombo = new Combo(this, SWT.READ_ONLY);
        for (ExportFormat format : ExportFormat.values()) {
            formatCombo.add(format.getDescriptionTitle());
        }
        formatCombo.select(ExportFormat.JSON.ordinal());
        formatCombo.setLayoutData(GridDataBuilder.createFilled().setSpan(2, 1).build());
        formatCombo.addSelectionListener(new PanelSelectionListener(this));
        refreshPanel();
    }

    public static ExportPanel create(ClientHandle folder, AppTabItem item, Connection2 connection, String database,
            String collection) {
        return new ExportPanel(folder, connection, database, collection);
    }

    /** Builds the unit of the source in the chosen format. */
    void refreshPanel() {
        setSources(List.of(source), ExportFormat.values()[formatCombo.getSelectionIndex()]);
    }

    /** Shows again where each unit writes. */
    void refreshPreview() {
        refreshUnits();
    }
}

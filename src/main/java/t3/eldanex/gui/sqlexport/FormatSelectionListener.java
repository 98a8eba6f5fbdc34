/*
 * Applies the SQL format chosen in the panel's combo to the export configuration and marks the
 * column changed.
 */
package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.veltavio.SqlFormat;

class FormatSelectionListener extends SelectionAdapter {
    final ExportUnitColumn migrationPane;
    final ExportUnitsPanel sqlTab;

    FormatSelectionListener(ExportUnitsPanel sqlTab, ExportUnitColumn migrationPane) {
        this.sqlTab = sqlTab;
        this.migrationPane = migrationPane;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The combo index is used directly on formats, so formats must hold the same entries in
        // the same order as the combo items.
        SqlFormat format = (SqlFormat) sqlTab.formats.get(sqlTab.formatCombo.getSelectionIndex());
        migrationPane.exportConfig.setTargetSqlFormat(format);
        migrationPane.markChanged();
    }

}

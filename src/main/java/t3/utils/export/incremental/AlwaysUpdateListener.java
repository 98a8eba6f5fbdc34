/*
 * Selection listener that, when its widget is selected, sets the update mode on the shared
 * ExportSettings object to always update the target.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import dbtool.utils.export.TargetUpdateMode;

class AlwaysUpdateListener extends SelectionAdapter {

    final ExportSettings settings;

    AlwaysUpdateListener(final ExportSettings settings) {
        this.settings = settings;
    }
    @Override
    public void widgetSelected(final SelectionEvent e) {
        settings.updateMode = TargetUpdateMode.ALWAYS_UPDATE;
    }
}

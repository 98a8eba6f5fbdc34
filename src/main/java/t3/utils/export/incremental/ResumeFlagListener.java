/*
 * Selection listener that sets the resume flag on the shared ExportSettings object to true; it
 * never clears the flag.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResumeFlagListener extends SelectionAdapter {

    final ExportSettings settings;

    ResumeFlagListener(final ExportSettings settings) {
        this.settings = settings;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        settings.resume = true;
    }
}

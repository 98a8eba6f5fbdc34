/*
 * Runs the banner model's action callback, passing the banner itself, when the banner's action
 * button is selected.
 */
package t3.utils.gui.licensing.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter
{

    final LicenseBanner banner;

    ActionSelectionListener( LicenseBanner banner )
    {

        this.banner = banner;
    }

    @Override
    public void widgetSelected( SelectionEvent event )
    {

        banner.model.action.onSelect.accept( banner );
    }
}

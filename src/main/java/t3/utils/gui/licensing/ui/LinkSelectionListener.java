/*
 * Handles clicks on anchors in a banner's details text by passing the Link widget to
 * WidgetUtils.openLink; the event object is not inspected.
 */
package t3.utils.gui.licensing.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Link;

import t3.utils.swt.WidgetUtils;

class LinkSelectionListener extends SelectionAdapter
{

    final Link link;
    final LicenseBanner banner;

    LinkSelectionListener( LicenseBanner banner, Link link )
    {

        this.banner = banner;
        this.link = link;
    }

    @Override
    public void widgetSelected( SelectionEvent event )
    {

        WidgetUtils.openLink( link );
    }
}

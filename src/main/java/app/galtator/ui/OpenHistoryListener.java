/*
 * Handles the open-history button: it disables the reload button, refuses shared connections with
 * an info message, and otherwise reloads the tab.
 */
package app.galtator.ui;

import java.util.concurrent.TimeoutException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.cache.secure.StoreException;
import t3.utils.gui.dialogs.MessageDialogs;

class OpenHistoryListener extends SelectionAdapter {

    final GaltaTorTab tab;

    OpenHistoryListener(final GaltaTorTab tab) {

        this.tab = tab;
    }

    @Override
    public void widgetSelected( SelectionEvent event ) {

        // Disabled before anything else; this listener re-enables it only when reload fails, so
        // after the shared-connection message it stays disabled.
        tab.reloadButton.setEnabled( false );
        try {
            if( this.tab.connection != null && GaltaTorUtil.isSharedConnection(this.tab.connection.getUuid()) ) {
                MessageDialogs.showInfo( tab.getShell(), "Collection History tab", "Collection History is not available for shared connections." );

            } else {
                tab.reload();
            }
        }
        catch( TimeoutException | StoreException | IllegalStateException e ){
            tab.reloadButton.setEnabled( true );
            MessageDialogs.showInfo( tab.getShell(), "Collection History tab", "We can not open Collection History tab for this collection at the moment, please try to open it in a few moments.\n" + e.getMessage() );
        }
    }
}

/*
 * Resumes a restore that was parked while its tab was hidden. On selection it checks that the tab
 * is alive and shown, takes the stored request from the restore runner, and builds or reuses a
 * sync job for a comparison dialog. Confirming passes the dialog's choices to restoreResolved and
 * sends completion or failure to the request's callbacks. Cancelling re-enables the tab folder,
 * closes the progress dialog and refreshes the buttons.
 */
package app.galtator.ui;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sync.SyncJob;
import app.sync.SyncJobBuilder;
import app.utils.connman.Connection2;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;

class CollectionRetrieveListener extends SelectionAdapter {

    final Connection2 connection;
    final GaltaTorTab tab;

    CollectionRetrieveListener(final GaltaTorTab tab, final Connection2 connection) {

        this.tab = tab;
        this.connection = connection;
    }

    @Override
    public void widgetSelected( SelectionEvent event ) {

        // Both the composite and its tab item are checked, since either may already be disposed
        // when the event arrives.
        if (this.tab.isDisposed()) {
            return;
        }

        final AppTabItem item = this.tab.getTabItem();
        if (WidgetUtils.isTabDisposed( item )) {
            return;
        }

        // Only a restore parked while this tab was hidden goes on here, once the tab is shown.
        if (this.tab.getTabFolder().getSelectedItem().getContent().equals( item.getContent() ) && this.tab.restoreRunner.isReady()) {
            this.tab.restoreRunner.setDeferred(false);
            final ListenerContext request = this.tab.restoreRunner.getListenerContext();
            // The scan made before the restore was parked is reused when the cache still has it.
            SyncJob syncJob = this.tab.conflictCache.find(request.action).orElse(new SyncJobBuilder().withTarget(request.options)
                .withConnection(connection)
                .withSource(request.action)
                .withAction(request.mode)
                .build());
            CollectionComparisonDialog dialog = new CollectionComparisonDialog(this.tab.getShell(),
                    this.tab.getCollectionName(),
                    this.connection,
                    request.collectionBefore,
                    request.collectionAfter,
                    syncJob,
                    this.tab.getTabItem());
            // Only OK goes on to restore; any other return code takes the branch that undoes the
            // disabled tab folder and the open progress dialog.
            if (dialog.open() == Window.OK) {
                this.tab.restoreRunner.restoreResolved(request.mode, request.action, dialog.getResolution(), dialog.getSelectedDocuments(),
                        dialog.getOverwrites(), dialog.getSkippedIds(), dialog.getRestoreOptions())
                    .thenAccept(( x ) -> request.onDone.run())
                    .exceptionally(( t ) -> {
                        // A failure is handed to onResult instead of being rethrown, and returning
                        // null completes the chained future normally.
                        request.onResult.accept(t);
                        return null;
                    });
            } else {
                this.tab.tabFolder.setEnabled(true);
                this.tab.restoreProgressDialog.close();
                this.tab.updateButtons();
            }
        }
    }
}

package app.galtator.ui;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sync.SyncJob;
import app.sync.SyncJobBuilder;
import app.utils.connman.ManagedConnection;
import t3.utils.swt.WidgetUtils;
import t3.utils.ui.tabs.ConnectionTabItem;

/**
 * Opens the comparison dialog for the pending restore request and starts the restore when the
 * dialog is confirmed.
 */
class CollectionRetrieveListener extends SelectionAdapter {

    final ManagedConnection connection;
    final GaltaTorTab tab;

    CollectionRetrieveListener(final GaltaTorTab tab, final ManagedConnection connection) {

        this.tab = tab;
        this.connection = connection;
    }

    @Override
    public void widgetSelected( SelectionEvent event ) {

        // The tab may be closed before this event is handled, so nothing is touched once it is
        // disposed.
        if (this.tab.isDisposed()) {
            return;
        }

        final ConnectionTabItem item = this.tab.getTabItem();

        if (WidgetUtils.isTabDisposed( item )) {
            return;
        }
        // Only acts when this tab is the one shown in the folder and the runner has a request
        // ready.
        if (this.tab.getTabFolder().getSelection().getContent().equals( item.getContent() ) && this.tab.restoreRunner.isReady()) {

            this.tab.restoreRunner.setBusy(false);

            SyncJob syncJob = new SyncJobBuilder().withTarget(this.tab.restoreRunner.getRequest().target)
                .withConnection(connection)
                .withSource(this.tab.restoreRunner.getRequest().source)
                .withAction(this.tab.restoreRunner.getRequest().action)
                .build();

            CollectionComparisonDialog dialog = new CollectionComparisonDialog(this.tab.getShell(),
                    this.tab.getCollectionName(),
                    this.connection,
                    this.tab.restoreRunner.getRequest().sourceLabel,
                    this.tab.restoreRunner.getRequest().targetLabel,
                    syncJob,
                    this.tab.getTabItem());

            if (dialog.open() == Window.OK) {

                // The request's callbacks are run when the restore future completes, whether it
                // succeeds or fails.
                this.tab.restoreRunner.start(dialog.getSourceDb(), dialog.getSourceCollection(), dialog.getTargetDb(), dialog.getTargetCollection(), dialog.getOptions())
                    .thenAccept(( x ) -> this.tab.restoreRunner.getRequest().onSuccess.run())
                    .exceptionally(( t ) -> {

                        // Returning null gives the exceptionally stage a value, so the error ends
                        // here and goes no further.
                        this.tab.restoreRunner.getRequest().onError.accept(t);
                        return null;
                    });

            } else {

                // On cancel, the state that was put in place for the restore is undone so the tab
                // can be used again.
                this.tab.tabFolder.setEnabled(true);
                this.tab.restoreProgressDialog.hide();
                this.tab.updateButtons();
            }
        }
    }
}

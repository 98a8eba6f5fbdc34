/*
 * Base for panels that run a SyncRunner scan for a history action and swap pages in a stack
 * layout. Subclasses supply the status text, the placeholder page and startScan, build the shared
 * scanning page with createScanArea, and change pages through showPage. The running scan, spinner,
 * completion listeners and stop callbacks live here so the stop button's listener and the
 * comparison views can reach them.
 */
package app.history.preview;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.cache.secure.StoreException;
import app.sync.SyncJob;
import app.sync.SyncRunner;
import app.galtator.ui.HistoryRow;
import app.utils.connman.Connection2;
import t3.utils.gui.SpinnerControl;
import t3.utils.gui.SpinnerFactory;
import t3.utils.gui.SpinnerImage;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

public abstract class ScanPanel extends Composite {

    public ScanPanel(Composite parent, int style, Connection2 connection, String query, String sort) {
        super(parent, style);
        this.connection = connection;
        this.query = query;
        this.sort = sort;
    }

    /**
     * Builds the page shown during a scan: spacer labels above and below centre a spinner, the
     * status message and a Stop scan button. This call assigns spinner, so a subclass must make it
     * before starting a scan.
     */
    protected Composite createScanArea(Composite parent) {
        Composite wrapperPanel = new Composite(parent, SWT.NONE);
        wrapperPanel.setLayout(LayoutBuilder.createGrid()
                .setNumColumns(1)
                .setPadding(0, 0)
                .setSpacing(5, 5)
                .setMargins(0, 5, 5, 5)
                .build()
        );
        wrapperPanel.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrabExcessSpace(true, false)
                .build()
        );
        Label placeHolder = new Label(wrapperPanel, SWT.NONE);
        placeHolder.setLayoutData(GridDataBuilder.createFilled()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrabExcessSpace(true, true)
                .build()
        );

        Composite spinnerWrapper = new Composite(wrapperPanel, SWT.NONE);
        spinnerWrapper.setLayoutData(GridDataBuilder.createFilled()
                .setAlignment(SWT.CENTER, SWT.CENTER)
                .setGrabExcessSpace(true, false)
                .build()
        );
        spinner = SpinnerFactory.create(spinnerWrapper, SWT.CENTER, SpinnerImage.Spinner16x16);

        Label scanningLabel = new Label(wrapperPanel, SWT.NONE | SWT.WRAP);
        scanningLabel.setLayoutData(GridDataBuilder.createFilled()
                .setIndent(-1, 10)
                .setAlignment(SWT.CENTER, SWT.CENTER)
                .setGrabExcessSpace(true, false)
                .build()
        );
        // getStatusMessage is read once here, so the text is fixed when the page is built.
        scanningLabel.setText(getStatusMessage());
        scanningLabel.setAlignment(SWT.CENTER);
        
        Button stopScanButton = new Button(wrapperPanel, SWT.PUSH);
        stopScanButton.setText("Stop scan");
        stopScanButton.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.CENTER, SWT.TOP)
                .setGrabExcessSpace(true, false)
                .build()
        );
        // The button's listener runs stop callbacks, cancels the run, shows the placeholder and
        // stops the spinner.
        stopScanButton.addSelectionListener(new StopScanListener(this));
        
        placeHolder = new Label(wrapperPanel, SWT.NONE);
        placeHolder.setLayoutData(GridDataBuilder.createFilled()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrabExcessSpace(true, true)
                .build()
        );
        return wrapperPanel;
    }
    
    protected abstract String getStatusMessage();

    public abstract void showPlaceholder();

    public abstract CompletableFuture<SyncJob> startScan(HistoryRow action) throws StoreException;
    
    /**
     * Setting topControl alone shows nothing new; the relayout with both flags true makes the
     * stack layout raise the new control and recompute nested layouts.
     */
    void showPage(Control ctrl, StackLayout stackLayout) {
        stackLayout.topControl = ctrl;
        this.layout(true, true);
    }

    public void addCompletionListener(Consumer listener) {
        completionListeners.add(listener);
    }

    protected final Connection2 connection;
    protected final String query;
    protected final String sort;
    /**
     * Raw lists: completion listeners are called with the finished SyncJob, and stop callbacks are
     * run as Runnables by the stop listener.
     */
    protected final List completionListeners = new ArrayList();
    protected final List stopCallbacks = new ArrayList();
    /**
     * Replaced by each startScan; null until the first scan.
     */
    protected SyncRunner currentRun;
    protected SpinnerControl spinner;


}

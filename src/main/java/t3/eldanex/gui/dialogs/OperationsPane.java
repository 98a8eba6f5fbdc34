/*
 * Shows background operations (ProgressTask) in a ProgressViewer backed by a ProgressJobFactory,
 * with a toolbar to cancel, show the log, reveal, remove and pop out. The inherited constructor
 * builds the toolbar first and then runs initialize, which creates the viewer, themes the header
 * and wires listeners. Item buttons are enabled in two ways: from the current selection when it
 * changes, and from controller or refresh events. The factory outlives any single viewer, so a
 * disposed viewer can be rebuilt by setVisible without losing operations. Pane sizes are persisted
 * in the app's layout settings.
 */
package t3.eldanex.gui.dialogs;

import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.utils.Platform;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeColors;
import t3.utils.progress.ProgressJobFactory;
import t3.utils.progress.ProgressTask;
import t3.utils.progress.ui.ProgressViewer;
import t3.utils.properties.AppSettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.WidgetUtils;

public class OperationsPane extends BasePane {

    /**
     * A compile-time constant, so it is usable even from code that runs during the superclass
     * constructor.
     */
    private final String paneSizeKey = "operationsPaneSize";

    ToolItem cancelItem;
    ToolItem showLogItem;
    ToolItem revealItem;
    ToolItem removeOneItem;
    ToolItem removeAllItem;
    private ToolItem popOutItem;

    ProgressJobFactory operationModel;
    ProgressViewer viewer;

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean busy;


    public OperationsPane(Composite composite, int i, AppWindow o) {
        super(composite, i, o);
    }


    @Override
    public String getTitle() {
        return "Operations";
    }


    @Override
    public void buildToolItems() {
        cancelItem = new ToolItem(toolBar, SWT.PUSH);
        cancelItem.setToolTipText("Cancel operation");
        cancelItem.setImage(IconRegistry2.getIcon(IconKey.Cancel));
        cancelItem.setEnabled(false);
        cancelItem.addSelectionListener(new ItemSelectionListener(this));

        // The toolbar order is: cancel, log, reveal, remove one, remove all, pop out, with a
        // spacer after each item.
        updateToolBarSpacing();

        showLogItem = new ToolItem(toolBar, SWT.PUSH);
        showLogItem.setToolTipText("Show status log");
        showLogItem.setEnabled(false);
        showLogItem.setImage(IconRegistry2.getIcon(IconKey.ShowStatusLog));
        showLogItem.addSelectionListener(new ShowStatusLogListener(this));

        WidgetUtils.addSpacer(toolBar, 10, false);

        revealItem = new ToolItem(toolBar, SWT.PUSH);
        revealItem.setToolTipText(Platform.isMac() ? "Reveal in Finder" : "Open in File Explorer");
        revealItem.setEnabled(false);
        revealItem.setImage(IconRegistry2.getIcon(IconKey.FilePicker));
        revealItem.addSelectionListener(new OpenLinkSelectionListener(this));

        updateToolBarSpacing();

        removeOneItem = new ToolItem(toolBar, SWT.PUSH);
        removeOneItem.setToolTipText("Remove one finished operation");
        removeOneItem.setEnabled(false);
        removeOneItem.setImage(IconRegistry2.getIcon(IconKey.Broom));

        updateToolBarSpacing();

        removeAllItem = new ToolItem(toolBar, SWT.PUSH);
        removeAllItem.setToolTipText("Remove all finished operations");
        // During construction, buildToolItems runs before initialize creates the viewer, so
        // getViewer() is null here and the button starts disabled.
        removeAllItem.setEnabled(getViewer() != null && !getViewer().isEmpty());
        removeAllItem.setImage(IconRegistry2.getIcon(IconKey.BroomMultiple));
        removeAllItem.addSelectionListener(new ClearSelectionListener(this));

        updateToolBarSpacing();

        popOutItem = new ToolItem(toolBar, SWT.PUSH);
        popOutItem.setToolTipText("Pop out into full tab");
        popOutItem.setImage(IconRegistry2.getIcon(IconKey.OpenInTab));
        popOutItem.addSelectionListener(new PaneSelectionListener(this));

        updateToolBarSpacing();

        removeOneItem.addSelectionListener(new DeleteItemListener(this));
    }


    @Override
    public void initialize() {
        createView(getContentArea());

        // Theming is posted to run on a later turn of the event loop, after construction has
        // finished, rather than applied inline.
        viewer.getDisplay().asyncExec(() -> {
            WidgetUtils.setBackground(headerArea, ThemeColors.getPaneBackground());
            WidgetUtils.setBackground(getTitleBox(), ThemeColors.getPaneBackground());
            WidgetUtils.setBackground(titleLabel, ThemeColors.getPaneBackground());

            WidgetUtils.setBackground(getToolbarBox(), ThemeColors.getPaneBackground());
            WidgetUtils.setBackground(toolBar, ThemeColors.getPaneBackground());
            WidgetUtils.setChildrenBackground(toolBar, ThemeColors.getPaneBackground(), new Class[]{ToolBar.class});
            
            WidgetUtils.setBackground(viewer, Theme.getColor("primary-background",
                Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));
        });

        viewer.setComparator(new ComparisonSorter(this));

        getController().addListener(new OperationStateListener(this));
        // After each refresh, cancel follows the selected operation and the status log is offered
        // only while an operation is selected.
        viewer.addRefreshListener(() -> {
            if( !WidgetUtils.isDisposed(cancelItem) ) {
                WidgetUtils.runOnUiThread(() -> {
                    ProgressTask selected = viewer.getSelectedOperation();
                    cancelItem.setEnabled(selected != null && selected.isAbortable() && !selected.isDone());
                });
                WidgetUtils.runOnUiThread(() -> {
                    getSelectedOperation().ifPresent(b -> showLogItem.setEnabled(true));
                });
            }
        });
    }


    /**
     * Returns the new viewer and also stores it in the viewer field. The operationModel and its
     * PaneRefreshListener are created only once, while each call creates a new viewer and attaches
     * it to that same model.
     */
    public ProgressViewer createView(Composite composite) {

        // Each task's reveal action points the connection view at that task's source. A rebuilt
        // viewer shows the same operations.
        if( operationModel == null ) {
            operationModel = new ProgressJobFactory(
                (Consumer<ProgressTask>) b -> AppWindow.getInstance().getTreeWrapper().reveal(b.getSource(), true));
            operationModel.addListener(new PaneRefreshListener(this));
        }

        viewer = new ProgressViewer(composite, operationModel);
        viewer.setLayoutData(GridDataBuilder.create()
            .align(SWT.FILL, SWT.FILL).grab(true, true).build());
        operationModel.attachViewer(viewer);

        // Item-specific actions follow the selected operation, by the operations tab's rules, and
        // are disabled once nothing is selected
        viewer.addSelectionChangedListener((SelectionChangedEvent e) -> {
            ProgressTask selected = viewer.getSelectedOperation();
            cancelItem.setEnabled(selected != null && selected.isAbortable() && !selected.isDone());
            showLogItem.setEnabled(selected != null);
            revealItem.setEnabled(selected != null && selected.getAction() != null);
            removeOneItem.setEnabled(selected != null && selected.isRemovable());
        });

        return viewer;
    }


    public Optional<ProgressTask> getSelectedOperation() {
        return Optional.ofNullable(viewer.getSelectedOperation());
    }


    /**
     * Empty when the viewer reports no alternate selection.
     */
    public Optional<ProgressTask> getAltSelection() {
        return Optional.ofNullable(viewer.getAltSelection());
    }


    public ProgressJobFactory getController() {
        return operationModel;
    }


    public ProgressViewer getViewer() {
        return viewer;
    }


    public void setBusy(boolean busy) {
        this.busy = busy;
    }


    public boolean isBusy() {
        return busy;
    }


    @Override
    public void setVisible(boolean z) {
        if( viewer.isDisposed() ) {
            initialize();
        }

        super.setVisible(z);
    }


    @Override
    public int[] getPaneSizes() {
        return AppSettings.getInstance().getLayoutSettings().getIntArray(paneSizeKey, super.getPaneSizes());
    }


    @Override
    public void setPaneSizes(int[] is) {
        super.setPaneSizes(is);
        AppSettings.getInstance().getLayoutSettings().putIntArray(paneSizeKey, is);
        AppSettings.getInstance().save();
    }


    private boolean filterOperation(ProgressTask b) {
        return getViewer().contains(b);
    }
}

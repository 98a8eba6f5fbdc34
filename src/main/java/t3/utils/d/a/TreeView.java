/*
 * Builds an operations tab in which a header toolbar sits above a progress viewer listing
 * operations. The toolbar holds cancel, show-log, open-folder, clear-one and clear-all buttons.
 * The viewer is the application window's data model when one exists; otherwise the navigator's
 * factory creates it, and it is then reparented into this tab. Listeners on the viewer and on the
 * window's data context update the buttons' enabled states as the selection and the operation list
 * change. The tab's saved state is just the tree weights and the minimized flag, which toState
 * writes and the state-restoring constructor reads back.
 */
package t3.utils.d.a;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.utils.CloseRequest;
import t3.utils.CloseRequestHandler;
import t3.utils.Platform;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.TabContentComposite;
import t3.utils.progress.ProgressTask;
import t3.utils.progress.ui.ProgressViewer;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

public final class TreeView extends TabContentComposite implements CloseRequestHandler{
      /**
       * Shared by the toolbar and the viewer; detached from the data model again when the tab is
       * disposed.
       */
      FocusListener focusListener;
      private List treeWeights;
      private boolean wasMinimized;
      private static final String TREE_VIEW_WEIGHTS_KEY = "treeViewWeights";
      private static final String WAS_MINIMIZED_KEY = "wasMinimized";
      private static final String TAB_TITLE = "OperationsTab";
      private AppWindow appWindow;

   /**
    * Rebuilds the tab from saved state. storedState must hold a Boolean under WAS_MINIMIZED_KEY,
    * because a null would throw NullPointerException when unboxed. Unlike create, this does not
    * register the tab for restore.
    */
   TreeView(final OperationsTabState storedState, StateStore appState) {
      // appState must supply the parent composite and the application window under the keys parent
      // and appWindow; both are cast without checks.
      this((Composite) appState.get("parent"), (AppWindow) appState.get("appWindow"),
            (List) storedState.get(TREE_VIEW_WEIGHTS_KEY),
            (Boolean) storedState.get(WAS_MINIMIZED_KEY));
   }

   /**
    * Refreshing hands control to the window as if an empty tab had been selected, passing this
    * tab's shell.
    */
   protected void refreshContent() {
      appWindow.onEmptyTabSelected(getShell());
   }

   private TreeView(final Composite parent, final AppWindow appWindow, final List treeWeights,
         final boolean wasMinimized) {
      super(parent, SWT.NONE);
      this.appWindow=appWindow;
      this.treeWeights = treeWeights;
      this.wasMinimized = wasMinimized;
      focusListener = new FocusRefreshListener(this, appWindow);
      // One column: the header row on top, and the viewer below it taking all spare space.
      this.setLayout(LayoutBuilder.gridLayout().columns(1).build());
      final Composite header = new Composite(this, SWT.NONE);
      header.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).setGrabExcessSpace(
            true, false).build());
      // Two columns: the label takes the spare width, which pushes the toolbar to the right edge.
      header.setLayout(LayoutBuilder.gridLayout().columns(2).equalWidth(false).spacing(3, 1).extendedMargins(0, 0, 1, 2)
            .build());
      final Label header2 = new Label(header, SWT.NONE);
      header2.setBackground(header.getBackground());
      header2.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER)
            .setGrabExcessSpace(true, false).build());
      final ToolBar toolbar = (ToolBar) WidgetFactory2.HEADER_TOOLBAR.create(header);
      toolbar.setBackground(header.getBackground());
      toolbar.addFocusListener(focusListener);
      final ToolItem cancel = new ToolItem(toolbar, SWT.PUSH);
      cancel.setToolTipText("Cancel operation");
      cancel.setImage(IconRegistry2.getIcon(IconKey.Cancel));
      // Each per-operation button starts disabled; the selection listener below turns them all off
      // again whenever the selection is empty.
      cancel.setEnabled(false);
      cancel.addSelectionListener(new ItemActionListener(this, appWindow));
      final ToolItem showLog = new ToolItem(toolbar, SWT.PUSH);
      showLog.setToolTipText("Show status log");
      showLog.setImage(IconRegistry2.getIcon(IconKey.ShowStatusLog));
      showLog.setEnabled(false);
      showLog.addSelectionListener(new ByteLengthWeigher(this, appWindow));
      final ToolItem openDir = new ToolItem(toolbar, SWT.PUSH);
      openDir.setToolTipText(Platform.isMac() ? "Reveal in Finder" : "Open in File Explorer");
      openDir.setImage(IconRegistry2.getIcon(IconKey.FilePicker));
      openDir.setEnabled(false);
      openDir.addSelectionListener(new ScopedPropertyStore(this, appWindow));
      final ToolItem clear = new ToolItem(toolbar, SWT.PUSH);
      clear.setToolTipText("Remove one finished operation");
      clear.setImage(IconRegistry2.getIcon(IconKey.Broom));
      clear.setEnabled(false);
      // The clear listener is given all four per-operation items, so removing an operation can
      // update each of them.
      clear.addSelectionListener(new RemoveItemListener(this, appWindow, cancel,
            showLog, openDir, clear));
      final ToolItem clearAll =  new ToolItem(toolbar, SWT.PUSH);
      clearAll.setImage(IconRegistry2.getIcon(IconKey.BroomMultiple));
      clearAll.setToolTipText("Remove all finished operations");
      // Clear-all starts enabled only when an operation list already exists and holds entries; a
      // null data model leaves it disabled.
      clearAll.setEnabled(appWindow.getDataModel() != null && !appWindow.getDataModel().isEmpty());
      clearAll.addSelectionListener(new ClearSelectionListener(this, appWindow));
      // The window's existing viewer is reused; a new one is created only when the window has
      // none.
      ProgressViewer operationsView = appWindow.getDataModel();
      if (null == operationsView)
         operationsView = appWindow.getNavigator().getOperationsViewFactory().createView(this);
      // setParent moves the viewer into this tab, which matters when it was built under another
      // parent.
      operationsView.setParent(this);
      operationsView.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true,
            true).build());
      operationsView.addFocusListener(focusListener);
      operationsView.addOperationListener(new ToolbarStateUpdater(this, openDir,
            showLog, cancel, clear, appWindow));
      appWindow.getDataContext().addListener(new ToolItemsRefresher(this, clearAll,
            clear, openDir, showLog));
      appWindow.getNavigator().refreshLayout();
      // Cleanup runs only when the window reports it isn't initialised. The focus listener is
      // detached and the navigator layout is restored. On Mac the tree reload is deferred with
      // runLater, and the layout is restored again unless the tab was minimized. Elsewhere, a
      // minimized tab reloads the tree and any other tab restores the layout again.
      addDisposeListener(e -> {
         if (!appWindow.isInitialised()) {
            appWindow.getDataModel().removeFocusListener(focusListener);
            appWindow.getNavigator().restoreLayout(true);
            if (Platform.isMac())
               WidgetUtils.runLater(() -> {
                  appWindow.reloadTree();
                  if (!wasMinimized)
                     appWindow.getNavigator().restoreLayout(true);
               });
            else if (wasMinimized)
               appWindow.reloadTree();
            else
               appWindow.getNavigator().restoreLayout(true);
         }
      });
      // The finish callback posts the change through asyncExec, so the button is updated on the UI
      // thread.
      operationsView.addFinishListener(() -> {
         if (!WidgetUtils.isDisposed(cancel))
            WidgetUtils.asyncExec(() -> cancel.setEnabled(false));
      });
      // A final copy is needed because operationsView was reassigned, and lambdas may only capture
      // effectively final variables.
      final ProgressViewer dataView = operationsView;
      operationsView.addSelectionChangedListener(e -> {
         // This listener only ever disables the buttons, and only when the selection becomes
         // empty.
         if (dataView.getSelectedOperation() == null) {
            if (!WidgetUtils.isDisposed(cancel))
               cancel.setEnabled(false);
            if (!WidgetUtils.isDisposed(showLog))
               showLog.setEnabled(false);
            if (!WidgetUtils.isDisposed(openDir))
               openDir.setEnabled(false);
            if (!WidgetUtils.isDisposed(clear))
               clear.setEnabled(false);
         }});
      appWindow.getNavigator().setOperationsShown(true);
   }

   /**
    * Factory that constructs the tab and then finishes it (registers it for restore). Use it
    * instead of the constructor.
    */
   public static TreeView create(final Composite parent, final AppWindow appWindow,
         final List treeWeights, final boolean wasMinimized) {
      // finishCreate runs after the constructor returns, so every field and listener exists by
      // then.
      final TreeView instance = new TreeView(parent, appWindow, treeWeights, wasMinimized);
      instance.finishCreate();
      return instance;
   }

   /**
    * Close requests are ignored; the handler does nothing.
    */
   @Override
   public void handleEvent(final CloseRequest event) {}

   @Override
   public boolean isDuplicable() {
      return false;
   }

   /**
    * Delegates to the window's data model, so it throws NullPointerException if the window has
    * none.
    */
   final boolean canHandle(final ProgressTask task) {
      return appWindow.getDataModel().containsTask(task);
   }

   @Override
   public BaseTabDescriptor getState() {
      return toState();
   }

   /**
    * Stores exactly the two values the restoring constructor reads back, so a saved tab returns
    * with the same weights and minimized flag.
    */
   public final OperationsTabState toState() {
      final OperationsTabState result = new OperationsTabState();
      result.put(TREE_VIEW_WEIGHTS_KEY, this.treeWeights);
      result.put(WAS_MINIMIZED_KEY, this.wasMinimized);
      return result;
   }
}

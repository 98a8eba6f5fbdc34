/*
 * Hosts the editor for one IntelliShell script unit: a source picker and a target-file field side
 * by side, with an embedded IntelliShell editor below. Picking a new source, by dialog or by
 * dropping one connection node, stores it on the script, refreshes the source label and reopens
 * the editor on a fresh connection for that source. The target field writes its path, validity and
 * raw text back into the script's target. The shared updating flag stays true while widgets are
 * being filled, and while it is set refresh callbacks are suppressed so that filling them is not
 * reported as a user change.
 */
package t3.eldanex.gui.intellishell2;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ContextActions;
import app.eldanex.gui.ContextOwner;
import t3.eldanex.gui.intellishell.IntelliShellTab;
import t3.eldanex.gui.model.ScriptTarget;
import t3.eldanex.gui.model.ScriptUnit;
import t3.eldanex.gui.scriptutil.ScriptUtils;
import t3.utils.BinaryTypeNames;
import t3.utils.ClipboardUtil;
import t3.utils.FileTypeFilter;
import t3.utils.Identifiers;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import app.utils.connman.provider.ConnectionRef;
import app.utils.connman.provider.ConnectionRefFactory;
import dbtool.utils.export.ExportSettings;
import dbtool.utils.export.FileDataSource;
import t3.utils.export.source.DatabaseExportSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.ExportTarget;
import t3.utils.export.source.QueryExportSource;
import t3.utils.export.source.SerializableExportSource;
import t3.utils.gui.ClosableTab;
import t3.utils.gui.ConnectionHighlighter;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.tree.ConnectionNode2;
import t3.utils.swt.FileDialogBuilder;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * The tab holds one open connection handle at a time, replacing it on each editor reopen and
 * closing it in canClose.
 */
public class IntelliShellScriptTab extends Composite implements ClosableTab {

   private ContextOwner sourceControl;
   private ScriptUnit script;
   private ConnectionHighlighter targetFileField;
   private Supplier infoSupplier;
   private IntelliShellTab editor;
   /**
    * Holds the last value the script reported through its listener; when present, the browse
    * dialog starts from it instead of the computed default path.
    */
   private Optional targetPathOverride = Optional.empty();
   private Runnable refreshAction;
   private Composite editorHost;
   private Connection2 connection;
   private ConnectionRef connectionHandle;
   /**
    * True while the constructor or the editor-loading callback fills widgets; the wrapped refresh
    * action, onSourceChanged and onTargetChanged check it to ignore those programmatic changes.
    */
   private boolean updating = false;
   /**
    * Passed to openShell as the identifier of the embedded shell this tab creates.
    */
   private final String tabId = "intellishellScriptUnitTab";

   public IntelliShellScriptTab(Composite parent, ScriptUnit script, Runnable refreshAction, Supplier infoSupplier) {
      super(parent, SWT.NONE);
      // Set before building so that field setup and the first editor load do not fire the caller's
      // refresh action.
      updating = true;
      this.script = script;
      // Wraps the caller's action so that every internal call of refreshAction is silently dropped
      // while updating is true.
      this.refreshAction = () -> { if (!updating) refreshAction.run(); };
      this.infoSupplier = infoSupplier;
      buildLayout();
      refreshSource();
      updating = false;
   }

   private void buildLayout() {
      // --- Main layout ---
      setLayout(LayoutBuilder.create().setMargins(0, 0, 5, 0).build());

      // === Source Row ===
      Composite sourceRow = new Composite(this, SWT.NONE);
      sourceRow.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
      // Two equal-width columns: the source section on the left and, added by buildTargetSection,
      // the target section on the right.
      sourceRow.setLayout(LayoutBuilder.create().setEqualWidth(true).setMargins(8, 8, 0, 5).setNumColumns(2).build());

      Composite sourceSection = new Composite(sourceRow, SWT.NONE);
      sourceSection.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
      sourceSection.setLayout(LayoutBuilder.create().setSpacing(0, 8).build());

      Label sourceLabel = new Label(sourceSection, SWT.NONE);
      sourceLabel.setText("IntelliShell Script Source");
      sourceLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

      // The arguments are, in order, the label supplier, the edit action, two unused slots, the
      // copy action and the drop action for connections.
      sourceControl = new ContextOwner(sourceSection, ContextActions.CHANGE_SOURCE, () -> {
               return null != script && null != script && null != script.getSourceLabel() ? script.getSourceLabel().getStyledLabel() : new StyledString("");
            },
            // onEdit
            () -> {
               Shell shell = getShell();
               ExportSource currSource = null != script ? script.getSource() : null;
               ConnTreeSelectionDialog dlg = new ConnTreeSelectionDialog(shell, currSource);
               // A non-zero dialog result means it was cancelled, so the current source is kept.
               if (0 != dlg.open()) return;
               ExportSource source = dlg.getSelectedConnection();
               if (null == source) return;
               script.setSource(source);
               // The label and listeners are refreshed first, then the editor is rebuilt so that
               // it runs against the newly chosen source's connection.
               onSourceChanged();
               openEditor();
            }, null, null,
            // onCopy
            () -> {
               ClipboardUtil.copyToClipboard(script.getSourceLabel().getLabel());
            },
            // onAddAll
            (Consumer<List>) connections -> {
               ExportSource currSource = null != script ? script.getSource() : null;
               // Only a drop of exactly one connection is handled; a drop of zero or several is
               // ignored without a message.
               if (1 != connections.size()) return;
               SerializableExportSource source = ExportTarget.fromTreeData((ConnectionNode2) connections.get(0));
               // Only database and query sources are accepted as a script source; anything else is
               // rejected with an error dialog and the script is left unchanged.
               boolean valid = (null != source && source instanceof DatabaseExportSource || source instanceof QueryExportSource);
               if (!valid) {
                  MessageDialogs.showError(getShell(), "Invalid source", "Invalid source selected, please select a valid one.");
                  return;
               }
               script.setSource(source);
               onSourceChanged();
               openEditor();
            },
            false, false, false);

      // === Target Section (second column of the source row) ===
      buildTargetSection(sourceRow);

      WidgetUtils.configure(this);


      // === Editor Host ===
      editorHost = new Composite(this, SWT.NONE);
      editorHost.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
      editorHost.setLayout(LayoutBuilder.create().build());

      // Created only after editorHost exists, because the editor is embedded into that composite.
      openEditor();
      refreshSource();
   }


   /**
    * Rebuilds the embedded editor: disposes the old one, releases the old connection, resolves the
    * script's connection by id and opens a new handle. An unknown id is only logged and leaves the
    * host empty; a failure to connect shows an error and stops before any editor is created.
    */
   private void openEditor() {
      // The old editor must go before openShell adds a new one into the same host.
      if (!WidgetUtils.isDisposed(editor)) editor.dispose();
      if (null != connection) {
         connectionHandle.close();
         connection = null;
      }
      // The script stores only a connection id; the live connection is looked up in the global
      // manager each time the editor is opened.
      Connection3 sourceConnection = (Connection3) ConnectionManager.getInstance().getById(script.getConnectionId());
      if (null == sourceConnection) Logger.error("Could not resolve source connection for executing IntelliShell script: " + script.getConnectionId());
      else {
         try {
            this.connectionHandle = ConnectionRefFactory.open(sourceConnection);
            this.connection = connectionHandle.getConnection();
         } catch (Exception e) {
            MessageDialogs.showError(getShell(), "Error Opening File", "Could not connect to the Source: " + script.getSourceLabel().getLabel());
            if (null != connection) connectionHandle.close();
            return;
         }
         try {
            if (null != connection) {
               // Kept so that, once the editor has loaded the script, a changed non-blank text can
               // be reported to listeners.
               String oldScript = script.getScript();
               AppWindow.getInstance().openShell(AppWindow.getInstance().getDocumentTabs().getRootTab(), connection,
                     script.getSourceLabel().getName(), null, script.getSourceLabel().getLabel(), null, null,
                     (vix) -> AppWindow.getInstance().loadScriptIntoTab(AppWindow.getInstance().getDocumentTabs(), vix, script, refreshAction),
                     (e) -> {}, editorHost, (IntelliShellTab editor) -> {
                        // Loading the script into the editor can modify it; updating suppresses
                        // the refresh that loading would trigger, and the separate comparison
                        // below reports a real change instead.
                        updating = true;
                        editor.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
                        AppWindow.getInstance().loadScript(editor, script, refreshAction);
                        editor.activate();
                        editor.layout(true, true);
                        editorHost.getParent().layout(true, true);
                        this.editor = editor;
                        updating = false;
                     }, tabId);
                  // notify listeners if loading the editor changed the script
                  if (StringUtils.isNotBlank(oldScript) && StringUtils.isNotBlank(script.getScript()) && !oldScript.equals(script.getScript())) refreshAction.run();
            }
         } catch (Exception e) {
            // Reset here because an exception thrown inside the editor callback would otherwise
            // leave refresh callbacks suppressed.
            updating = false;
            Logger.warn("Unable to edit the script from intellishell script task tab");
            if (null != connection) connectionHandle.close();
         }
      }
   }

   public IntelliShellTab getEditor() { return editor; }

   @Override
   public boolean canClose(boolean userAction) {
      // Releases the script's connection and always answers false.
      if (null != connection) connectionHandle.close();
      return false;
   }

   private void buildTargetSection(Composite parent) {
      // --- Target Container ---
      Composite targetRow = new Composite(parent, SWT.NONE);
      targetRow.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
      targetRow.setLayout(LayoutBuilder.create().setSpacing(0, 8).build());

      // --- Label ---
      Label label = new Label(targetRow, SWT.NONE);
      label.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).build());

      label.setText("IntelliShell Script Target File");
      label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

      // Every value the script reports becomes the browse dialog's starting path; updates after
      // the tab is disposed are ignored.
      script.addListener(s -> {
         if(!WidgetUtils.isDisposed(this)) {
            targetPathOverride = Optional.ofNullable(s);
         }
      });

      // --- Target File Field ---
      targetFileField = new ConnectionHighlighter(
            targetRow,
            s -> onTargetChanged(s),
            () -> resolveTargetPath(script),
            () -> {
               // Supplies the default output path built from the export settings' default path,
               // the replacement for invalid characters and the file-name placeholder.
               return ScriptUtils.buildOutputPath(((ExportSettings)infoSupplier.get()).getDefaultPath(), script, ((ExportSettings) infoSupplier.get()).invalidCharReplacement, ((ExportSettings) infoSupplier.get()).getDefaultFilePlaceholder());
            });
      // Field validity and raw text are mirrored into the script's target so that an invalid path
      // survives and can be shown again; nothing is stored while the script has no target.
      targetFileField.setValidityListener(b -> {
         if (script.getTarget() != null) {
            script.getTarget().setValid(b);
         }
      });
      targetFileField.addTextListener(s -> {
         if (script.getTarget() != null) {
            script.getTarget().setInvalidPath(s);
         }
      });
      // Registered after the raw-text listener, so when listeners run in the order they were added
      // the refresh sees the stored text.
      targetFileField.addTextListener(s -> {
         refreshAction.run();
      });
      targetFileField.setErrorMessage(Identifiers.INVALID_PATH_MESSAGE);
      targetFileField.setExtension(script.getFileExtension());
      // A target previously marked invalid is shown exactly as the user typed it, so it can be
      // corrected instead of being replaced by the default.
      if (script.getTarget() != null && !script.getTarget().isValid()) {
         targetFileField.setText(script.getTarget().getInvalidPath());
      } else {
         String rawPath = ScriptUtils.resolveOutputPath(((ExportSettings)infoSupplier.get()).getDefaultPath(), script, ((ExportSettings) infoSupplier.get()).invalidCharReplacement, ((ExportSettings) infoSupplier.get()).getDefaultFilePlaceholder());
         // The default path is cut into segments, which use the configured replacement for invalid
         // characters, and joined again with the platform separator; segments out and a.sql become
         // out/a.sql on Unix.
         String[] segments = ScriptUtils.splitPathSegments(rawPath, ((ExportSettings) infoSupplier.get()).invalidCharReplacement).toArray(new String[0]);
         String sanitizedPath = String.join(java.io.File.separator, segments);
         targetFileField.setText(sanitizedPath);
      }


      if (WidgetUtils.canLayout(parent)) parent.layout(true, true);
   }

   /**
    * Chooses the dialog's start path: the last value the script reported if there is one,
    * otherwise the computed default; the last path element becomes the suggested file name and the
    * full path becomes the filter path.
    */
   private String resolveTargetPath(ScriptUnit script) {
      String connectionPath = (String) targetPathOverride.orElse(ScriptUtils.resolveOutputPath(((ExportSettings)infoSupplier.get()).getDefaultPath(), script, ((ExportSettings) infoSupplier.get()).invalidCharReplacement, ((ExportSettings) infoSupplier.get()).getDefaultFilePlaceholder()));
      Path path = Paths.get(connectionPath);

      File chosen = new FileDialogBuilder(getShell(), "Select target file")
            .addFilter(new FileTypeFilter("Text Files", "*" + script.getFileExtension()), FileTypeFilter.ALL)
            .setFileName(BinaryTypeNames.fileNameOf(path.getFileName()))
            .setFilterPath(path.toString())
            .open();
      // Cancelling the dialog gives no path.
      return chosen == null ? null : chosen.getPath();
   }

   /**
    * Turns the entered path into a sanitized file target on the script and notifies listeners.
    */
   private void onTargetChanged(String path) {
      // Logic to handle target file path change
      if (updating && script.getTarget() != null)
         return; // If we are updating the content of the fields, we don't register the change of the target path

      // Cleaned the same way as the default path, so typed and generated paths use the same
      // separators and replacement characters.
      String[] segments = ScriptUtils.splitPathSegments(path, ((ExportSettings) infoSupplier.get()).invalidCharReplacement).toArray(new String[0]);
      String sanitizedPath = String.join(File.separator, segments);
      script.setTarget(new ScriptTarget(FileDataSource.fromString(sanitizedPath)));
      refreshAction.run();
   }

   /**
    * Pushes the script's current source label into the source control and lays out the whole tab
    * so that a longer label is not clipped.
    */
   public void refreshSource() {
      sourceControl.setSource(script.getSourceLabel());
      layout(true, true);
   }


   /**
    * Skipped during updates, because the constructor and the editor loader refresh explicitly.
    */
   protected void onSourceChanged() {
      if(!updating) {
         refreshSource();
         refreshAction.run();
      }
   }

   /**
    * Outside an update the field is reset to the generated default path; during an update it shows
    * the script's current target description instead.
    */
   protected void refreshTargetText() {
      String defaultPath = (ScriptUtils.buildOutputPath(((ExportSettings)infoSupplier.get()).getDefaultPath(), script, ((ExportSettings) infoSupplier.get()).invalidCharReplacement, ((ExportSettings) infoSupplier.get()).getDefaultFilePlaceholder()));
      if (!updating) targetFileField.setText(defaultPath);
      else targetFileField.setText(null != script ? script.getTarget().describe() : defaultPath);
   }



}

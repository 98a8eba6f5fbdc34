/*
 * Shows an index's keys and options in two JSON editors and, when Apply is pressed, copies them
 * into the model the dialog was opened with. The constructor works on a copy of that model, so the
 * source model changes only after OK passes field, option and hidden-index validation. Each
 * validation parses the editor text again with JsonParser2, stops at the first failing check and
 * can show an error dialog. In read-only mode the editors, Validate and OK are disabled.
 */
package t3.eldanex.gui.index2;

import static t3.utils.swt.WidgetUtils.isDisposed;

import java.util.Optional;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.connman.version.ServerVersion;
import app.utils.uuid.DocumentSerializer;
import t3.utils.mongo.json.parser.JsonParser2;
import dbtool.utils.export.ExportFormat;
import t3.eldanex.gui.index.options.CollationValidator;
import t3.eldanex.gui.index.options.GeoIndexValidator;
import t3.eldanex.gui.index.options.IndexValidator;
import t3.eldanex.gui.index.options.StorageEngineValidator;
import t3.eldanex.gui.index.options.TextIndexOptionsValidator;
import t3.eldanex.gui.index.tree.IndexModel;
import t3.utils.EvaluationContext;
import t3.utils.Platform;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldList;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.EditorContext;
import t3.utils.parsing.JsonParseException;

/**
 * Edit index specifications in JSON format.
 */
public class IndexJsonDialog extends BaseDialog {
  private final IndexModel sourceModel;
  /**
   * Working copy that the editors are loaded from and saved to; sourceModel is updated from it
   * only when OK succeeds.
   */
  private final IndexModel editedModel;
  private EditorContext fieldsEditor;
  private EditorContext optionsEditor;
  private final Shell shell;
  private final boolean readOnly;
  private final boolean hiddenIndexSupported;
  /**
   * True while createDialogArea runs; saveEditorsToModel returns at once while it is set.
   */
  private boolean building = false;
  /**
   * Server version used to validate the keys and shown in the hidden-index error.
   */
  private final ServerVersion connection;

  /**
   * Custom button id for Validate JSON, handled in buttonPressed.
   */
  protected static final int VALIDATE_ID = 101;

  public IndexJsonDialog(Shell parentShell, IndexModel model, boolean readOnly, ServerVersion connection, boolean hiddenIndexSupported) {
    super(parentShell);
    this.shell = parentShell;
    this.sourceModel = model;
    this.editedModel = model.copy();
    this.readOnly = readOnly;
    this.connection = connection;
    this.hiddenIndexSupported = hiddenIndexSupported;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    building = true;

    Composite content = (Composite) super.createDialogArea(parent);
    getShell().setText("Index JSON");
    createEditors(content);
    building = false;
    return content;
  }

  /**
   * Adds one more column to the button bar and fills it with an empty label that takes the spare
   * width (at least 50). This keeps Validate at the left and pushes the following buttons to the
   * right. Equal column widths are turned off so the spacer can be wider than the buttons.
   */
  protected void addButtonBarSpacer(Composite buttonBar) {
    buttonBar.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());
    ((GridLayout) buttonBar.getLayout()).numColumns++;
    ((GridLayout) buttonBar.getLayout()).makeColumnsEqualWidth = false;
    new Label(buttonBar, SWT.NONE).setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).setMinimumSize(50, -1).build());
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, VALIDATE_ID, "Validate JSON", false).setEnabled(!readOnly);
    addButtonBarSpacer(parent);
    // On Windows the default button comes before Cancel; on other platforms it comes after Cancel.
    if (Platform.isWindows()) {
      createButton(parent, IDialogConstants.OK_ID, readOnly ? "OK" : "Apply JSON", true).setEnabled(!readOnly);
      createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    } else {
      createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
      createButton(parent, IDialogConstants.OK_ID, readOnly ? "OK" : "Apply JSON", true).setEnabled(! readOnly);
    }
  }

  @Override
  protected void buttonPressed(int buttonId) {
    switch(buttonId) {
      case VALIDATE_ID:
        if (validateFields(true)) {
          MessageDialogs.info(getShell(), "JSON Validation", "JSON OK!");
        }
        break;
      case IDialogConstants.OK_ID:
        if (readOnly) {
          close();
          return;
        }
        // validateFields also checks the options, and the hidden-index check runs after it. The
        // edits are written to editedModel and then to sourceModel only if both pass.
        if (validateFields(true) && validateHiddenIndex(true)) {
          saveEditorsToModel();
          sourceModel.setKeys(editedModel.getKeys());
          sourceModel.setOptions(editedModel.getOptions());
          close();
        }
        break;
      case IDialogConstants.CANCEL_ID:
        close();
        break;
      default:
        super.buttonPressed(buttonId);
    }
  }

  private void createEditors(Composite content) {
    Group fieldsGroup = new Group(content, SWT.NONE);
    fieldsGroup.setLayout(LayoutBuilder.createCompact().build());
    fieldsGroup.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL).setMinimumSize(450, 350).setGrabExcessSpace(true, true).build());

    Label fieldsLabel = new Label(fieldsGroup, SWT.NONE);
    fieldsLabel.setText("Fields");
    fieldsLabel.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());

    fieldsEditor = new EditorContext(fieldsGroup, Platform.isMac()?SWT.NONE:SWT.BORDER, EditorLanguage.JAVA_JSON, 1030);
    fieldsEditor.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());
    fieldsEditor.setEditable(!readOnly);

    Label optionsLabel = new Label(fieldsGroup, SWT.NONE);
    optionsLabel.setText("Index Options");
    optionsLabel.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());

    optionsEditor = new EditorContext(fieldsGroup, Platform.isMac()?SWT.NONE:SWT.BORDER, EditorLanguage.JAVA_JSON, 1030);
    optionsEditor.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());
    optionsEditor.setEditable(!readOnly);

    // Called once both editors exist, since it writes into both.
    loadEditorsFromModel();
  }

  /**
   * Text that does not parse, or is not a JSON object, is saved as an empty document and no dialog
   * is shown, because parseEditor is called without notification.
   */
  public void saveEditorsToModel() {
    if (building) return;

    DocumentField keys = parseEditor(fieldsEditor, false);
    if (keys == null) {
      keys = new DocumentField();
    }
    editedModel.setKeys(keys);

    DocumentField options = parseEditor(optionsEditor, false);
    if (options == null) {
      options = new DocumentField();
    }
    editedModel.setOptions(options);
  }

  /**
   * Serialises the keys and options as multi-line simple JSON. A null keys or options document, or
   * a disposed editor, leaves that editor's text unchanged.
   */
  public void loadEditorsFromModel() {
    EvaluationContext context = new DocumentSerializer();
    String fieldText = null;
    if (editedModel.getKeys() != null) {
      fieldText = context.createFormat(ExportFormat.JSON_SIMPLE_MULTILINE).serialize(editedModel.getKeys()).text;
    }
    String optionsText = null;
    if (editedModel.getOptions() != null) {
      optionsText = context.createFormat(ExportFormat.JSON_SIMPLE_MULTILINE).serialize(editedModel.getOptions()).text;
    }
    if (!isDisposed(fieldsEditor) && fieldText != null) {
      fieldsEditor.setText(fieldText);
    }
    if (!isDisposed(optionsEditor) && optionsText != null) {
      optionsEditor.setText(optionsText);
    }
  }

  /**
   * Parses the fields, runs IndexValidator with the server version, and then validates the
   * options. It returns false at the first failure, and passing false for notifyUser makes the
   * check silent.
   */
  public boolean validateFields(boolean notifyUser) {
    DocumentField fields = parseEditor(fieldsEditor, notifyUser);
    if (fields == null) {
      return false;
    }
    Optional<String> message = IndexValidator.validate(fields, connection);
    if (message.isPresent()) {
      if (notifyUser) {
        String text = message.get();
        MessageDialogs.error(shell, "Error in Fields", text);
      }
      return false;
    }
    return validateOptions(notifyUser);
  }

  /**
   * The mere presence of a "hidden" option, whatever its value, fails when the server does not
   * support hidden indexes.
   */
  private boolean validateHiddenIndex(boolean notifyUser) {
    DocumentField options = parseEditor(optionsEditor, notifyUser);
    if (options == null) {
      return false;
    }
    if (null != options.getField("hidden") && !hiddenIndexSupported) {
      if (notifyUser) {
        MessageDialogs.error(shell, "Invalid index configuration", "Hidden indexes require a MongoDB server of version 4.4 or higher, but the connected server effective version is " + connection.getEffectiveVersion());
      }
      return false;
    }
    return true;
  }

  /**
   * Runs the general, text, geo, collation and storage-engine validators in that order and stops
   * at the first message.
   */
  public boolean validateOptions(boolean notifyUser) {
    DocumentField options = parseEditor(optionsEditor, notifyUser);
    if (options == null) {
      return false;
    }
    Optional<String> message = IndexValidator.validate(options);
    if (message.isPresent()) {
      if (notifyUser) {
        String text = message.get();
        MessageDialogs.error(shell, "Error in Options", text);
      }
      return false;
    }
    message = TextIndexOptionsValidator.validate(options);
    if (message.isPresent()) {
      if (notifyUser) {
        String text = message.get();
        MessageDialogs.error(shell, "Error in Text Options", text);
      }
      return false;
    }
    message = GeoIndexValidator.validate(options);
    if (message.isPresent()) {
      if (notifyUser) {
        String text = message.get();
        MessageDialogs.error(shell, "Error in Geo Options", text);
      }
      return false;
    }
    DocumentField2 collation = options.getField("collation");
    // Collation is checked only when it is a FieldList; any other collation value passes this
    // step.
    if (collation instanceof FieldList) {
      message = CollationValidator.validate((FieldList) collation);
      if (message.isPresent()) {
        if (notifyUser) {
          String text = message.get();
          MessageDialogs.error(shell, "Error in Collation", text);
        }
        return false;
      }
    }
    message = StorageEngineValidator.validate(options);
    if (message.isPresent()) {
      if (notifyUser) {
        String text = message.get();
        MessageDialogs.error(shell, "Error in Storage Engine", text);
      }
      return false;
    }
    return true;
  }

  /**
   * Returns null when the editor is disposed, when parsing fails, or when the top-level value is
   * not a DocumentField, such as an array. Only a parse error produces a message.
   */
  private DocumentField parseEditor(EditorContext editor, boolean notifyUser) {
    if (isDisposed(editor)) return null;

    JsonParser2 parser = new JsonParser2();
    try {
      return parser.parse(editor.getText(), true) instanceof DocumentField parsed ? parsed : null;
    } catch(JsonParseException e) {
      if (notifyUser) {
        String caption = "";
        // The caption is chosen by comparing editor identity, so any editor other than the fields
        // editor is labelled Options.
        if (editor == fieldsEditor) {
          caption = "Fields";
        } else {
          caption = "Options";
        }
        String text = String.format("%s definition contains invalid JSON:%n%n%s at line %s, col %s", caption, e.getMessage(), e.getLine(), e.getColumn());
        MessageDialogs.info(shell, "JSON Validation", text);
        // Places the caret at the error offset and focuses the editor so the user sees where
        // parsing stopped.
        editor.setSelection(e.getOffset(), 0);
        editor.setFocus();
      }
    }
    return null;
  }
}

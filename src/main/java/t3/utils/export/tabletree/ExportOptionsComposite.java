/*
 * SWT panel for editing a RowToDocumentOptions object: NULL handling, array creation, error
 * handling and embedded documents. The constructor lays out two columns of rows, each holding a
 * label or checkbox, a control and a help icon, and seeds every control from the options passed
 * in. Each control writes its new value straight into the current options object and then runs the
 * change listener, which does nothing until setChangeListener replaces it. setOptions swaps in
 * another object and pushes its values back into the controls.
 */
package t3.utils.export.tabletree;

import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.veltavio.conversion.RowToDocumentOptions;
import app.utils.document.ArrayDetectionMode;
import t3.utils.gui.EnumCombo;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

public final class ExportOptionsComposite extends Composite {

  private RowToDocumentOptions options;
  private EnumCombo nullHandlingCombo;
  private EnumCombo errorCombo;
  /**
   * Package-visible so EmbedSelectionListener can read its selection.
   */
  Button embedCheckbox;
  private EnumCombo arrayCombo;
  
  /**
   * Default no-op, so the control handlers can run it before any listener is set.
   */
  Runnable changeListener = () -> {};

  public ExportOptionsComposite(Composite parent, int style, RowToDocumentOptions options) {
    super(parent, style);
    // Must be set before the rows are built, since each row reads its initial value from it.
    this.options = options;

    setLayout(LayoutBuilder.create().columns(2).build());

    Composite column1 = new Composite(this, SWT.NONE);
    column1.setLayoutData(GridDataBuilder.createFilled().build());
    // Three grid columns per side match each row's label, control and help icon.
    column1.setLayout(LayoutBuilder.create().columns(3).build());

    Composite column2 = new Composite(this, SWT.NONE);
    column2.setLayoutData(GridDataBuilder.createFilled().build());
    column2.setLayout(LayoutBuilder.create().columns(3).build());

    addNullHandlingRow(column1);
    addArrayRow(column1);
    addErrorRow(column2);
    addEmbedRow(column2);
  }

  private void addNullHandlingRow(Composite parent) {
    Label l = new Label(parent, SWT.NONE);
    l.setText("SQL NULL values: ");

    // Uses ShareApiConfig as the enum of choices, with each entry's user-friendly description as
    // its label.
    nullHandlingCombo = EnumCombo.create(parent, ShareApiConfig.class, options.getNullHandling(), (Function<ShareApiConfig, String>) ShareApiConfig::getUserFriendlyDescription);
    nullHandlingCombo.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
    nullHandlingCombo.addChangeListener((Consumer<ShareApiConfig>) (value) -> {
          // Goes through getOptions() rather than a captured object, so after setOptions the
          // handler updates the new options.
          getOptions().setNullHandling(value);
          changeListener.run();
        });

    WidgetUtils.addHelpIcon(parent, "How to handle SQL NULL values");
  }

  private void addArrayRow(Composite parent) {
    Label l = new Label(parent, SWT.NONE);
    l.setText("Array creation: ");

    arrayCombo = EnumCombo.create(parent, ArrayDetectionMode.class, options.getArrayHandling(), (Function<ArrayDetectionMode, String>) ArrayDetectionMode::getUserFriendlyDescription);
    arrayCombo.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
    arrayCombo.addChangeListener((Consumer<ArrayDetectionMode>) (value) -> {
      getOptions().setArrayHandling(value);
      changeListener.run();
    });

    WidgetUtils.addHelpIcon(parent, ArrayDetectionMode.getHelpText());
  }
  
  
  private void addErrorRow(Composite parent) {
    Label l = new Label(parent, SWT.NONE);
    l.setText("On error: ");

    errorCombo = EnumCombo.create(parent, OnErrorMode.class, options.getErrorHandling(), (Function<OnErrorMode, String>) OnErrorMode::getUserFriendlyDescription);
    errorCombo.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
    errorCombo.addChangeListener((Consumer<OnErrorMode>) (value) -> {
      getOptions().setErrorHandling(value);
      changeListener.run();
    });

    WidgetUtils.addHelpIcon(parent, "How to handle errors on data import");
  }

  private void addEmbedRow(Composite parent) {
    embedCheckbox = new Button(parent, SWT.CHECK);
    // Spans two cells in place of a label and a control, leaving the third cell for the help icon.
    embedCheckbox.setLayoutData(GridDataBuilder.createFilled().setSpan(2, 1).setGrabExcessSpace(true, false).build());
    embedCheckbox.setText("Enable embedded document creation");
    embedCheckbox.setSelection(options.isEmbedDocuments());
    embedCheckbox.addSelectionListener(new EmbedSelectionListener(this));

    WidgetUtils.addHelpIcon(parent, "Merge fields with names in the dot notation into embedded documents:\n" +
            "\n" +
            "e.g. name.first, name.last --> name: {first: \"..\", last:\"..\"}");
  }
  
  /**
   * Replaces the edited object; the controls are refreshed to show its values, and later edits go
   * into it.
   */
  public void setOptions(RowToDocumentOptions options) {
    this.options = options;
    refreshControls();
  }

  final RowToDocumentOptions getOptions() {
    return options;
  }

  /**
   * Sets the controls from the options without changing the options themselves.
   */
  private void refreshControls() {
    nullHandlingCombo.setSelected(options.getNullHandling());
    errorCombo.setSelected(options.getErrorHandling());
    arrayCombo.setSelected(options.getArrayHandling());
    embedCheckbox.setSelection(options.isEmbedDocuments());
  }
  
  /**
   * Replaces the no-op callback that each control handler runs after updating the options.
   */
  public void setChangeListener(Runnable changeListener) {
    this.changeListener = changeListener;
  }
}

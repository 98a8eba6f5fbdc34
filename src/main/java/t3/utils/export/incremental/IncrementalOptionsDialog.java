/*
 * JFace dialog that lets the user turn incremental execution on or off for a unit. The user then
 * either names a field to start fresh from or picks a previously recorded resume point.
 * createDialogArea builds both sections and calls updateState to sync radio selections and
 * enablement, then clears the initializing flag so the modify listeners stop ignoring events.
 * Selection listeners receive the dialog itself and, as SelectResumePointListener does, change its
 * package-visible fields and widgets directly. Callers read the outcome afterwards through
 * isEnabled, getResumeField and getResumePoint.
 */
package t3.utils.export.incremental;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.document.FieldType;
import t3.utils.gui.AuthModeCombo;
import t3.utils.gui.FontCache;
import t3.utils.gui.FontKey;
import t3.utils.pylo.registry.PyloField;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

public class IncrementalOptionsDialog extends Dialog {

    /**
     * Static, package-visible list of twelve field types, filled once when the class loads.
     */
    static final ArrayList supportedFieldTypes;

    static {
        supportedFieldTypes = new ArrayList();
        supportedFieldTypes.add(FieldType.STRING);
        supportedFieldTypes.add(FieldType.SYMBOL);
        supportedFieldTypes.add(FieldType.NUMBER);
        supportedFieldTypes.add(FieldType.NUMBER_INT);
        supportedFieldTypes.add(FieldType.NUMBER_LONG);
        supportedFieldTypes.add(FieldType.NUMBER_DECIMAL);
        supportedFieldTypes.add(FieldType.DATE);
        supportedFieldTypes.add(FieldType.TIMESTAMP);
        supportedFieldTypes.add(FieldType.OBJECT_ID);
        supportedFieldTypes.add(FieldType.BOOLEAN);
        supportedFieldTypes.add(FieldType.BINARY);
        supportedFieldTypes.add(FieldType.DBREF);
        // Sorting runs after all adds, so the final order follows each type's description, not
        // insertion order.
        supportedFieldTypes.sort(Comparator.comparing(FieldType::getDescription));
    }

    private boolean incrementalEnabled;
    private Set fieldNames;
    /**
     * Previously recorded resume points, possibly null. Only the first element's isResumable
     * decides whether choosing a resume point is offered at all.
     */
    private Deque resumePoints;
    /**
     * Package-visible so the listeners can set it; null means no resume point is chosen.
     */
    PyloField resumePoint;
    /**
     * Field name for incremental execution. It is overwritten both by updateOkButton from the text
     * or combo and by a resume-point choice in the viewer.
     */
    String resumeField;

    private Composite resumeSection;
    private Button disableButton;
    private Button enableButton;
    private Composite resumePointGroup;
    /**
     * True while widgets are being built, so modify events caused by setText and select during
     * setup are ignored.
     */
    private boolean initializing = true;

    private Button selectResumePointButton;
    private Button freshStateButton;
    /**
     * Only one of fieldText and fieldCombo is created, depending on whether any field names were
     * detected; the other stays null.
     */
    AuthModeCombo resumePointViewer;
    Text fieldText;
    Combo fieldCombo;


    /**
     * Stores the initial state only. Widgets are created later, when the dialog opens, so
     * updateState cannot run before createDialogArea.
     */
    public IncrementalOptionsDialog(final Shell parentShell, final Set fieldNames, final boolean incrementalEnabled, final String resumeField, final PyloField resumePoint, final Deque resumePoints) {
        super(parentShell);

        this.fieldNames = fieldNames;
        this.incrementalEnabled = incrementalEnabled;
        this.resumeField = resumeField;
        this.resumePoint = resumePoint;
        this.resumePoints = resumePoints;
    }

    @Override
    protected Control createContents(final Composite parent) {
        getShell().setText("Incremental execution options");

        return super.createContents(parent);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite c = new Composite(parent, SWT.NONE);
        c.setLayout(LayoutBuilder.create().setSpacing(-1, 10).setMargins(15, 13).build());
        c.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).setSizeHint(475, -1).build());

        createUnitSection(c);
        WidgetUtils.createSeparator(c);
        createResumeSection(c);
        // This separator goes into the outer parent, below the content composite, not inside it.
        WidgetUtils.createSeparator(parent);

        // Must run after both sections exist, because updateState touches the radio buttons,
        // resumeSection and the resume point widgets.
        updateState(incrementalEnabled);

        // Cleared only after the initial state is applied.
        initializing = false;
        return c;
    }

    private void createUnitSection(final Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(LayoutBuilder.create().setMargins(0, 0).setSpacing(-1, 10).build());
        composite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());

        final Label title = new Label(composite, SWT.NONE);
        title.setFont(FontCache.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        title.setText("Unit configuration");

        disableButton = new Button(composite, SWT.RADIO);
        disableButton.setText("Disable incremental execution for this unit");
        enableButton = new Button(composite, SWT.RADIO);
        enableButton.setText("Enable incremental execution for this unit");

        disableButton.addSelectionListener(new DisableIncrementalListener(this));
        enableButton.addSelectionListener(new EnableIncrementalListener(this));
    }

    /**
     * Applies the enabled flag to the radio pair and the whole resume section, then decides which
     * resume option is selected.
     */
    final void updateState(final boolean enabled) {
        disableButton.setSelection(!enabled);
        enableButton.setSelection(enabled);
        incrementalEnabled = enabled;

        WidgetUtils.setEnabledRecursive(resumeSection, enabled);

        boolean resumePointExists = resumePoints != null && ! resumePoints.isEmpty();
        // Choosing a resume point is offered only when incremental execution is on and the first
        // stored point is resumable. For example, a deque holding one non-resumable point leaves
        // this button disabled while fresh state stays enabled.
        selectResumePointButton.setEnabled(enabled && resumePointExists && ((PyloField) resumePoints.getFirst()).isResumable());
        freshStateButton.setEnabled(enabled);

        // isEnabled returns the incrementalEnabled value just set above, so this block runs only
        // when enabling.
        if (this.isEnabled()) {
            // Fresh state is selected when there is no resume point or it cannot be resumed. The
            // field inputs are enabled in exactly that case, so they are greyed out while a
            // resumable point is current.
            freshStateButton.setSelection(resumePoint == null || ! resumePoint.isResumable());
            if (fieldCombo != null) { fieldCombo.setEnabled(resumePoint == null || ! resumePoint.isResumable()); }
            if (fieldText != null) { fieldText.setEnabled(resumePoint ==  null || ! resumePoint.isResumable()); }
            selectResumePointButton.setSelection(resumePoint != null && resumePointExists && ((PyloField) resumePoints.getFirst()).isResumable());
            // The viewer's enabled state depends only on the stored list, not on resumePoint.
            resumePointViewer.setEnabled(resumePointExists && ((PyloField) resumePoints.getFirst()).isResumable());
        }

        // Returns early if the button bar is not built yet, as happens during createDialogArea.
        updateOkButton();
    }

    /**
     * The title label goes directly into the parent. resumeSection holds the radio options and is
     * what updateState enables or disables recursively.
     */
    private void createResumeSection(final Composite parent) {
        final Label title = new Label(parent, SWT.NONE);
        title.setFont(FontCache.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        title.setText("Resume point options");

        resumeSection = new Composite(parent, SWT.NONE);
        resumeSection.setLayout(LayoutBuilder.create().setMargins(0, 0).setSpacing(-1, 10).build());
        resumeSection.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());

        freshStateButton = new Button(resumeSection, SWT.RADIO);
        freshStateButton.setText("Start from a fresh state");
        freshStateButton.addSelectionListener(new FreshStateListener(this));

        final Composite fieldComposite = new Composite(resumeSection, SWT.NONE);
        fieldComposite.setLayout(LayoutBuilder.create().setMargins(0, 0).setSpacing(5, 10).build());
        fieldComposite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setIndent(20, -1).setGrabExcessSpace(true, true).build());

        final Label fieldNameIntro = new Label(fieldComposite, SWT.WRAP);
        fieldNameIntro.setText("Type the name of a unique and sortable field to use for incremental execution, or pick one of the automatically detected fields:");
        fieldNameIntro.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());

        // With no detected field names the user gets a free text box; otherwise, an editable combo
        // of the names.
        if (fieldNames.isEmpty()) {
            fieldText = new Text(fieldComposite, SWT.BORDER);
            fieldText.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());
            // Defaults to _id when no resume field was supplied.
            if (Strings.isNullOrEmpty(resumeField)) {
                fieldText.setText("_id");
            } else {
                fieldText.setText(resumeField);
            }
            fieldText.addModifyListener(e -> {
                if (initializing) { return; }

                updateOkButton();
            });
        } else {
            fieldCombo = new Combo(fieldComposite, SWT.BORDER);
            fieldCombo.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());
            final List fieldNamesAsList = new ArrayList(fieldNames);
            // The combo items follow the iteration order of the set.
            fieldCombo.setItems((String[]) fieldNamesAsList.toArray(new String[0]));

            if (Strings.isNullOrEmpty(resumeField)) {
                // indexOf gives -1 when _id is not among the names, and SWT Combo.select ignores
                // an out-of-range index, so nothing is selected.
                fieldCombo.select(fieldNamesAsList.indexOf("_id"));
            } else {
                if (fieldNames.contains(resumeField)) {
                    fieldCombo.select(fieldNamesAsList.indexOf(resumeField));
                } else if (! Strings.isNullOrEmpty(resumeField)){
                    // A saved field that is not among the detected names is shown as typed text in
                    // the editable combo.
                    fieldCombo.setText(resumeField);
                }
            }
            fieldCombo.addModifyListener(e -> {
                if (initializing) { return; }

                updateOkButton();
            });
        }

        selectResumePointButton = new Button(resumeSection, SWT.RADIO);
        selectResumePointButton.setText("Select a resume point:");
        selectResumePointButton.addSelectionListener(new SelectResumePointListener(this));

        resumePointGroup = new Composite(resumeSection, SWT.NONE);
        resumePointGroup.setLayout(LayoutBuilder.create().setMargins(0, 0).setSpacing(5, 10).build());
        resumePointGroup.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setIndent(20, -1).setGrabExcessSpace(true, true).build());

        final Label resumePointLabel = new Label(resumePointGroup, SWT.WRAP);
        resumePointLabel.setText("Select one of the previous resume points. Lumen Desk will resume the next export from the document with the next greatest value.");
        resumePointLabel.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());
        // Each point is shown in the viewer using toDisplayString.
        resumePointViewer = new AuthModeCombo(resumePointGroup, (Function<PyloField, String>) PyloField::toDisplayString);
        resumePointViewer.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());

        // Input is set only when the first point is resumable; the deque is copied into a list and
        // its first point is preselected.
        if (resumePoints != null && ! resumePoints.isEmpty() && ((PyloField) resumePoints.getFirst()).isResumable()) {
            resumePointViewer.setInput(new ArrayList(resumePoints), (PyloField) resumePoints.getFirst());
        }

        // Picking a point makes its name the resume field and the point itself the current resume
        // point.
        resumePointViewer.onSelectionChanged((Consumer<PyloField>) point -> {
            resumeField = point.getName();
            resumePoint = point;
        });
    }

    /**
     * Enables OK when incremental execution is disabled, or when a non-empty field name is shown.
     * It also writes that name into resumeField, which can replace a name set by choosing a point.
     * For example, combo text "createdAt" sets resumeField to "createdAt" and enables OK. Empty
     * text disables OK and leaves resumeField unchanged.
     */
    private void updateOkButton() {
        final Button okButton = getButton(IDialogConstants.OK_ID);
        // The OK button exists only after createButtonsForButtonBar; before that this method does
        // nothing.
        if (WidgetUtils.isNullOrDisposed(okButton)) {
            return;
        }

        if (disableButton.getSelection()) {
            okButton.setEnabled(true);
            return;
        }

        if (fieldText != null) {
            if (Strings.isNullOrEmpty(fieldText.getText())) {
                okButton.setEnabled(false);
            } else {
                resumeField = fieldText.getText();
                okButton.setEnabled(true);
            }
        } else if (fieldCombo != null) {
            if (Strings.isNullOrEmpty(fieldCombo.getText())) {
                okButton.setEnabled(false);
            } else {
                resumeField = fieldCombo.getText();
                okButton.setEnabled(true);
            }
        }
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        super.createButtonsForButtonBar(parent);
        // The OK button exists now, so the shown field is taken over and OK reflects it.
        updateOkButton();
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        // The minimum width starts from the same 475 used as the content's width hint, passed
        // through WidgetUtils.scaleWidth.
        newShell.setMinimumSize(WidgetUtils.scaleWidth(475), WidgetUtils.scaleHeight(400));
    }

    public String getResumeField() {
        return resumeField;
    }

    public PyloField getResumePoint() {
        return resumePoint;
    }

    /**
     * Reports the incremental flag as last set by updateState, not the SWT enabled state of any
     * widget.
     */
    public boolean isEnabled() {
        return incrementalEnabled;
    }
}

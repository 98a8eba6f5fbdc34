package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MappingAction;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import t3.ui.FeatureFlags;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * The settings panel of one masking method in the masking dialog: a description of the method on
 * top, then a row (label, control) per setting, added by the subclass with
 * {@link FeatureFlags#addRow}. The dialog loads the panel from a mapping action, then calls
 * {@link #addListeners()} once, so loading reports no change; on OK it applies the panel back.
 */
public abstract class MaskingEditorBase extends Composite {

    /** The method this panel edits the settings of. */
    protected MaskingMethod maskingMethod;

    protected final DialogEventHandler eventHandler;

    /** The description of the method; its text is set in {@link #addListeners()}. */
    protected final Label descriptionText;

    /**
     * @param fillVertically whether the panel takes the height left in the dialog (settings rows)
     *        or only the height it needs
     */
    protected MaskingEditorBase(Composite parent, DialogEventHandler eventHandler, boolean fillVertically) {
        super(parent, SWT.NONE);
        this.eventHandler = eventHandler;
        setLayout(LayoutBuilder.create().numColumns(2).equalWidth(false).build());
        setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, fillVertically).build());
        descriptionText = new Label(this, SWT.WRAP);
        descriptionText.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false)
                .setSpan(2, 1).setSizeHint(300, -1).build());
    }

    public MaskingMethod getMaskingMethod() {
        return maskingMethod;
    }

    /** Writes the panel's method, and in subclasses its settings, into the action. */
    protected void applyToConfiguration(MappingAction action) {
        action.setMaskingMethod(maskingMethod);
    }

    /** Shows the action's settings for this panel's method; the base has none to show. */
    protected void loadFromConfiguration(MappingAction action) {
        if (action.getInfos().get(maskingMethod) == null && maskingMethod.createInfo() != null) {
            action.getInfos().put(maskingMethod, maskingMethod.createInfo());
        }
    }

    /** Hooks the change listeners and sets the description; called once, after the first load. */
    protected abstract void addListeners();

    /** A row telling that the method takes no settings. */
    protected void addNotice() {
        FeatureFlags.addRow(this, "", row -> {
            Label notice = new Label(row, SWT.WRAP);
            notice.setText("This method has no settings.");
            notice.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
            return notice;
        });
    }
}

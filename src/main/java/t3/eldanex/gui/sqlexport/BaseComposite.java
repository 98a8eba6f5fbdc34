package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * Base of the panels of the mapping editor that describe one way of mapping documents: the
 * description on top, then what the panel adds. Building runs createContent, then layoutContent,
 * then loadValues; storeValues runs when the editor applies the panels. Panels override the steps
 * they take part in.
 */
abstract class BaseComposite extends Composite {

    protected BaseComposite(Composite parent, String description) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.withMargins().build());
        Label text = new Label(this, SWT.WRAP);
        text.setText(description);
        text.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.TOP).setGrabExcessSpace(true, false).build());
        createContent();
        layoutContent();
        loadValues();
    }

    /** Adds the panel's own controls below the description. */
    protected void createContent() {
    }

    /** Lays the panel's own controls out once they exist. */
    protected void layoutContent() {
    }

    /** Shows the current values in the panel's controls. */
    protected void loadValues() {
    }

    /** Writes the panel's controls back to the values. */
    protected void storeValues() {
    }

    /** Applies the panel: its values are stored. */
    public void apply() {
        storeValues();
    }
}

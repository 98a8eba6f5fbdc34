package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.sqlexport.mongomappings.MongoMapping;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * Base of the panes that edit one setting of a field mapping: a description on top, then label
 * and input pairs. A pane shows a mapping (populate) and writes its inputs back to it (save); it
 * is dirty once an input changed.
 */
abstract class ComparisonSorter extends Composite {

    private boolean dirty;

    ComparisonSorter(Composite parent, String description) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.withMargins().setNumColumns(2).build());
        Label text = new Label(this, SWT.WRAP);
        text.setText(description);
        text.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.TOP).setGrabExcessSpace(true, false).setSpan(2, 1).build());
    }

    /** Places a label (or other fixed control) in the first column. */
    protected Control addControl(Control control) {
        control.setLayoutData(GridDataBuilder.create().setAlignment(SWT.LEFT, SWT.CENTER).build());
        return control;
    }

    /** Places an input in the second column, taking the width left. */
    protected Control addInput(Control control) {
        control.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());
        return control;
    }

    protected void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** Shows the mapping's setting in the inputs; the pane is clean afterwards. */
    public void show(MongoMapping mapping) {
        populate(mapping);
        dirty = false;
    }

    /** Writes the inputs to the mapping when they changed. */
    public void apply(MongoMapping mapping) {
        if (dirty) {
            save(mapping);
            dirty = false;
        }
    }

    protected abstract void populate(MongoMapping mapping);

    protected abstract void save(MongoMapping mapping);
}

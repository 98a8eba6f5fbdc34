package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import java.util.Random;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MappingAction;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * The example row of the masking dialog: a sample value of the selected type and what the
 * configured method makes of it.
 */
public class ExampleRunner extends Composite {

    private final Label original;

    private final Label masked;

    private final Random random = new Random();

    private Object example;

    public ExampleRunner(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.create().numColumns(2).equalWidth(false).margins(0, 0).build());
        new Label(this, SWT.NONE).setText("Example value:");
        original = new Label(this, SWT.NONE);
        original.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        new Label(this, SWT.NONE).setText("Masked value:");
        masked = new Label(this, SWT.NONE);
        masked.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
    }

    /** Shows a new sample value; the masked value waits for the next {@link #run(MappingAction)}. */
    public void showExample(Object example) {
        this.example = example;
        original.setText(String.valueOf(example));
        masked.setText("");
        layout();
    }

    /** Shows the sample value as the action masks it. */
    public void run(MappingAction action) {
        Object result = action.mask(example, random);
        masked.setText(result == MaskingMethod.REMOVED ? "(field excluded)" : String.valueOf(result));
        layout();
    }
}

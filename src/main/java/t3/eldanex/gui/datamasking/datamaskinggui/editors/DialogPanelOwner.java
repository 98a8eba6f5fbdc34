package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * Asks how a new masking configuration is built: from a sample of the source collection's
 * documents (the default sample size, or one the user sets) or from all of them. Sampling needs a
 * source collection, so without one it is off and cannot be switched on. The choices are kept
 * when the dialog closes with OK.
 */
public class DialogPanelOwner extends BaseDialog {

    /** The sample size used unless the user sets another. */
    static final int DEFAULT_SAMPLE_SIZE = 50;

    private final boolean collectionSelected;

    private Button samplingCheck;

    private Button customSizeCheck;

    private Spinner sampleSizeSpinner;

    private boolean sampling;

    private boolean customSampleSize;

    private int sampleSize = DEFAULT_SAMPLE_SIZE;

    public DialogPanelOwner(Shell parent, boolean collectionSelected) {
        super(parent);
        this.collectionSelected = collectionSelected;
        this.sampling = collectionSelected;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        setDialogTitle("New Configuration");

        final Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(LayoutBuilder.create().numColumns(2).equalWidth(false).build());

        final Label info = new Label(area, SWT.WRAP);
        info.setText("The masking configuration is replaced by one built from the fields found in the source collection.");
        info.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setSpan(2, 1).setSizeHint(360, -1).build());

        samplingCheck = new Button(area, SWT.CHECK);
        samplingCheck.setText("Analyse a sample of the documents");
        samplingCheck.setLayoutData(GridDataBuilder.createFilled().setSpan(2, 1).build());
        samplingCheck.setSelection(sampling);
        samplingCheck.setEnabled(collectionSelected);
        samplingCheck.addSelectionListener(new ActionSelectionListener(this));

        customSizeCheck = new Button(area, SWT.CHECK);
        customSizeCheck.setText("Sample size:");
        customSizeCheck.setSelection(customSampleSize);
        customSizeCheck.addSelectionListener(new ActionSelectionListener(this));

        sampleSizeSpinner = new Spinner(area, SWT.BORDER);
        sampleSizeSpinner.setValues(sampleSize, 1, Integer.MAX_VALUE, 0, 1, 100);

        runAction();
        return area;
    }

    /** Keeps the size controls usable only while they apply: sampling on, and a custom size for the spinner. */
    void runAction() {
        customSizeCheck.setEnabled(samplingCheck.getSelection());
        sampleSizeSpinner.setEnabled(samplingCheck.getSelection() && customSizeCheck.getSelection());
    }

    @Override
    protected void okPressed() {
        sampling = samplingCheck.getSelection();
        customSampleSize = customSizeCheck.getSelection();
        sampleSize = sampleSizeSpinner.getSelection();
        super.okPressed();
    }

    public boolean isSampling() {
        return sampling;
    }

    public boolean isCustomSampleSize() {
        return customSampleSize;
    }

    public int getSampleSize() {
        return sampleSize;
    }
}

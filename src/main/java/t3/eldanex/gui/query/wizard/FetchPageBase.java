package t3.eldanex.gui.query.wizard;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import t3.eldanex.gui.fetch.FetchMode;
import t3.eldanex.gui.fetch.FetchOptions;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * Page choosing which documents of the source are read: all of them, the first ones in _id order,
 * and where the caller allows them, the last ones (allowTailing) or a random sample
 * (allowForking). The choice is written into the fetch options on finish, so a cancelled wizard
 * leaves them as they were.
 */
public class FetchPageBase extends BaseWizardPage {

    /** Count the sampling modes start with when the options hold none. */
    private static final int DEFAULT_COUNT = 1000;

    private final FetchOptions options;
    private final boolean singleConnection;
    private final boolean allowForking;
    private final boolean allowTailing;

    private final Map<FetchMode, Button> modeButtons = new EnumMap<>(FetchMode.class);
    private Spinner countSpinner;

    public FetchPageBase(FetchOptions options, boolean singleConnection, boolean allowForking, boolean allowTailing) {
        super("sourcePage");
        setTitle("Source documents");
        setDescription("Choose which documents of the source collection are read");
        this.options = options;
        this.singleConnection = singleConnection;
        this.allowForking = allowForking;
        this.allowTailing = allowTailing;
    }

    /** Whether the source must stay on the connection the page was opened for. */
    public boolean isSingleConnection() {
        return singleConnection;
    }

    @Override
    protected void createContent(Composite parent) {
        var panel = new Composite(parent, SWT.NONE);
        panel.setLayout(LayoutBuilder.create().setColumns(2).build());
        panel.setLayoutData(GridDataBuilder.create()
            .setAlignment(SWT.FILL, SWT.FILL)
            .setGrabExcessSpace(true, true)
            .build());

        addModeButton(panel, FetchMode.FULL, "All documents");
        addModeButton(panel, FetchMode.FIRST, "First documents (in _id order)");
        if (allowTailing)
            addModeButton(panel, FetchMode.LAST, "Last documents (in _id order)");
        if (allowForking)
            addModeButton(panel, FetchMode.RANDOM, "Random sample of documents");

        new Label(panel, SWT.NONE).setText("Number of documents:");
        countSpinner = new Spinner(panel, SWT.BORDER);
        countSpinner.setValues(options.getCount() > 0 ? options.getCount() : DEFAULT_COUNT, 1, Integer.MAX_VALUE, 0, 1, 100);

        // A mode the page does not offer falls back to reading all documents.
        var selected = modeButtons.containsKey(options.getMode()) ? options.getMode() : FetchMode.FULL;
        modeButtons.get(selected).setSelection(true);
        updateCountEnablement();
    }

    private void addModeButton(Composite parent, FetchMode mode, String text) {
        var button = new Button(parent, SWT.RADIO);
        button.setText(text);
        button.setLayoutData(GridDataBuilder.create().setSpan(2, 1).build());
        button.addListener(SWT.Selection, e -> updateCountEnablement());
        modeButtons.put(mode, button);
    }

    /** The count means nothing when all documents are read. */
    private void updateCountEnablement() {
        countSpinner.setEnabled(getSelectedMode() != FetchMode.FULL);
    }

    private FetchMode getSelectedMode() {
        for (var entry : modeButtons.entrySet()) {
            if (entry.getValue().getSelection())
                return entry.getKey();
        }
        return FetchMode.FULL;
    }

    /** Writes the chosen mode and count into the options; a page never shown leaves them alone. */
    public boolean performFinish() {
        if (countSpinner == null || countSpinner.isDisposed())
            return true;
        options.setMode(getSelectedMode());
        options.setLimit(countSpinner.getSelection());
        return true;
    }
}

package t3.eldanex.gui.reschema.unit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.google.common.base.Strings;

import t3.eldanex.gui.fetch.FetchOptions;
import t3.eldanex.gui.q.reschema.ReschemaSettings;
import t3.eldanex.gui.query.wizard.FetchPageBase;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * The page of the unit dialog that sets up one reschema unit: which source documents it reads
 * (filter and fetch options) and the collection it writes them to. The typed values are kept as
 * they change, so getUnit can be read after the dialog has closed.
 */
public class ReschemaUnit extends FetchPageBase {

    private final ReschemaSettings unit = new ReschemaSettings();

    public ReschemaUnit(String title, boolean singleConnection, boolean allowForking, boolean allowTailing, FetchOptions options) {
        super(options, singleConnection, allowForking, allowTailing);
        setTitle(title);
        unit.setOptions(options);
    }

    @Override
    protected void createContent(Composite parent) {
        var panel = new Composite(parent, SWT.NONE);
        panel.setLayout(LayoutBuilder.create().setColumns(2).build());
        panel.setLayoutData(GridDataBuilder.create()
            .setAlignment(SWT.FILL, SWT.TOP)
            .setGrabExcessSpace(true, false)
            .build());

        new Label(panel, SWT.NONE).setText("Query:");
        var queryText = new Text(panel, SWT.BORDER);
        queryText.setLayoutData(GridDataBuilder.create()
            .setAlignment(SWT.FILL, SWT.CENTER)
            .setGrabExcessSpace(true, false)
            .build());
        queryText.setText(unit.getQuery());
        queryText.addModifyListener(e -> unit.setQuery(Strings.isNullOrEmpty(queryText.getText().trim())
            ? "{}" : queryText.getText().trim()));

        new Label(panel, SWT.NONE).setText("Target collection:");
        var targetText = new Text(panel, SWT.BORDER);
        targetText.setLayoutData(GridDataBuilder.create()
            .setAlignment(SWT.FILL, SWT.CENTER)
            .setGrabExcessSpace(true, false)
            .build());
        targetText.addModifyListener(e -> {
            unit.setTargetCollectionName(targetText.getText().trim());
            if (getContainer() != null)
                getContainer().updateButtons();
        });

        super.createContent(parent);
    }

    /** A unit needs the collection it writes to. */
    @Override
    public boolean isPageComplete() {
        return !Strings.isNullOrEmpty(unit.getTargetCollectionName());
    }

    /** The unit as set up on the page; its fetch options are the page's once performFinish ran. */
    public ReschemaSettings getUnit() {
        return unit;
    }
}

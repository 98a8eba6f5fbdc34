/*
 * Dialog for choosing the connection or database an IntelliShell script runs on. createDialogArea
 * builds a header and a ConnTreeViewer seeded with the Connection2 found for the source's
 * connection id. The tree's callback converts a single selected node into an ExportSource and
 * turns OK on when it is a DatabaseExportSource or ExportConnItem. getSelectedConnection gives the
 * last converted selection once the dialog closes.
 */
package t3.eldanex.gui.intellishell2;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ConnectionTreeView;
import app.utils.connman.Connection2;
import t3.utils.export.source.DatabaseExportSource;
import t3.utils.export.source.ExportConnItem;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.ExportTarget;
import t3.utils.export.source.SerializableExportSource;
import t3.utils.gui.FontCache;
import t3.utils.gui.FontKey;
import t3.utils.gui.dialogs.CustomDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

public class ConnTreeSelectionDialog extends CustomDialog {

    /**
     * Declared as the base view type but holds the ConnTreeViewer built in createDialogArea.
     */
    ConnectionTreeView treeViewer;

    /**
     * May be null; used only to look up the Connection2 handed to the tree.
     */
    ExportSource sourceConnection;
    /**
     * Written by the tree callback for any single selection, so it can hold a type that leaves OK
     * disabled.
     */
    ExportSource selectedConnection;

    /**
     * Created in createButtonsForButtonBar and null before that, which is why the selection
     * callback checks for null.
     */
    Button okButton;
    Button cancelButton;

    public ConnTreeSelectionDialog(final Shell parent,
                                   final ExportSource source) {
        super(parent, "ConnTreeSelection_", true);

        this.sourceConnection = source;

        setDefaultSize(600, 516);
    }

    /**
     * Creates buttons for the dialog. If a button needs to be disabled by default,
     * do it at the end of this method.
     */
    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        okButton = createButton(parent, OK, "OK", true);
        cancelButton = createButton(parent, CANCEL, "Cancel", false);
        // If the tree already set a selection while the dialog area was built, OK starts enabled;
        // otherwise it starts disabled.
        if (null == selectedConnection) {
            okButton.setEnabled(false);
        }
    }

    /** OK stays off until a connection or database is picked (the base would turn it on). */
    @Override
    protected void validateSelection() {
        // Uses the same type test as onTreeSelectionChanged so both paths agree on when OK is
        // allowed.
        okButton.setEnabled(selectedConnection instanceof DatabaseExportSource || selectedConnection instanceof ExportConnItem);
    }

    /**
     * Configures the dialog's shell (window) settings and properties.
     */
    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("IntelliShell Script");
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        // Zero margins on the shell and parent let the header reach the dialog edges.
        getShell().setLayout(LayoutBuilder.create().margins(0, 0).build());

        parent.setLayout(LayoutBuilder.create().margins(0, 0).build());

        // Applies the shell title again on the parent's shell.
        configureShell(parent.getShell());

        createHeader(parent,
                "Choose the source connection or database",
                "Select a connection or database that you would like the IntelliShell script to run on."
        );

        final Composite bodyComposite = new Composite(parent, SWT.NONE);
        bodyComposite.setLayout(LayoutBuilder.create().extendedMargins(15, 15, 0,  6).spacing(-1, 15).build());
        bodyComposite.setLayoutData(GridDataBuilder.createFilled()
            .setAlignment(SWT.FILL, SWT.FILL)
            .setGrabExcessSpace(true, true)
            .build());

        Connection2 connection2 = null;
        // Without a source there is no connection to look up, and the tree gets null.
        if (null != sourceConnection) {
            connection2 = AppWindow.getInstance().getConnectionApp().findConnection(sourceConnection.getConnectionId());
        }

        // The method reference is cast to Consumer<IStructuredSelection> to fit the viewer's raw
        // Consumer parameter.
        treeViewer = new ConnTreeViewer(this, bodyComposite, true, 16, (Consumer<IStructuredSelection>) this::onTreeSelectionChanged, connection2);
        treeViewer.initialize();

        return parent;
    }

    private void onTreeSelectionChanged(final IStructuredSelection selection) {
        // Exactly one node is required; an empty or multiple selection only disables OK and keeps
        // the previous selectedConnection.
        if (selection.size() == 1) {
            // The single node is converted, then stored before its type is checked.
            final SerializableExportSource exportSource = ExportTarget.fromTreeNode(selection.iterator().next());
            selectedConnection = exportSource;
            if (null != okButton) {
                if (exportSource instanceof DatabaseExportSource || exportSource instanceof ExportConnItem) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
            }

        } else {
            if (null != okButton) {
                okButton.setEnabled(false);
            }
        }
    }

    /**
     * Builds an outer composite with a 9-pixel bottom margin, styled by WidgetUtils.styleHeader,
     * holding an inner composite with 14, 16 and 15 pixel margins and a 3-pixel gap between title
     * and description.
     */
    protected Control createHeader(final Composite parent, final String title, final String description) {
        // Container of header text
        final Composite headerComposite = new Composite(parent, SWT.NONE);
        headerComposite.setLayout(LayoutBuilder.create().numColumns(1).margins(0, 0).extendedMargins(0, 0, 0, 9).spacing(0, 0).build());
        headerComposite.setLayoutData(GridDataBuilder.create()
                        .setAlignment(SWT.FILL, SWT.FILL)
                        .setGrabExcessSpace(true, false)
                        .build());

        final Composite textComposite = new Composite(headerComposite, SWT.NONE);
        textComposite.setLayout(LayoutBuilder.create().numColumns(1).extendedMargins(14, 14, 16, 15).spacing(0, 3).build());
        textComposite.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrabExcessSpace(true, false)
                .build());

        // Main title label
        final Label titleLabel = new Label(textComposite, SWT.LEFT);
        titleLabel.setFont(FontCache.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        titleLabel.setText(title);
        titleLabel.setLayoutData(GridDataBuilder.create()
                .setGrabExcessSpace(true, false)
                .build());

        // Description label
        final CLabel descriptionLabel = new CLabel(textComposite, SWT.NONE);
        descriptionLabel.setFont(FontCache.getFont(FontKey.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
        descriptionLabel.setText(description);
        descriptionLabel.setLayoutData(GridDataBuilder.create()
                .setGrabExcessSpace(true, false)
                .build());

        WidgetUtils.styleHeader(headerComposite);

        return headerComposite;
    }

    /**
     * Null if no single node was ever selected; otherwise the last stored conversion, which may be
     * neither a database nor a connection item.
     */
    public ExportSource getSelectedConnection() {
        return selectedConnection;
    }
}

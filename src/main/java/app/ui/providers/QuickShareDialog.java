/*
 * Builds a non-resizable preview of an incoming Quick Share message and reports the user's choice
 * through the dialog's return code. createDialogArea adds a bold heading and a line naming the
 * sender. populateDetails then places an icon beside a metadata panel whose rows depend on the
 * item type. SharingManager.showQuickShareDetails opens the dialog and accepts or declines the
 * share based on the value open() returns.
 */
package app.ui.providers;

import java.time.Instant;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.sharing.ItemType;
import app.sharing.Message;
import app.sharing.ConflictResolution;
import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.resources.QueryPreviewWidget;
import app.utils.connman.ConnectionEntry;
import t3.utils.gui.dialogs.CustomDialog;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.time.TimeFormatter;

/**
 * A dialog allowing the user to preview the details of a Quick Share item.
 */
public class QuickShareDialog extends CustomDialog {
    /**
     * Equal to OK, so the superclass handles this button and open() returns this value with no
     * extra code.
     */
    public static final int ACCEPT_CODE = OK;
    /**
     * Differs from OK (0) and CANCEL (1), so callers can tell a decline apart from closing the
     * dialog.
     */
    public static final int DECLINE_CODE = -1;
    private final Message quickShare;
    protected QuickShareDialog(Shell shell, Message quickShare) {
        super(shell);
        this.quickShare = quickShare;
        this.setTitle("Receive Quick Share");
        this.setSize(500, -1);
    }
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
        // Add heading
        addHeading(container, String.format("Review resource: %s", quickShare.getName()));
        // Add description message
        addLabel(
            container,
            String.format(
                "%s would like to share the resource \"%s\" with you. Would you like to save this resource or dismiss the request?",
                quickShare.getSender().getDisplayName(),
                quickShare.getName()
            )
        );
        this.populateDetails(container);
        return container;
    }
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, ACCEPT_CODE, "Accept", false);
        createButton(parent, DECLINE_CODE, "Decline", false);
        // Only Cancel is the default button, so pressing Enter cancels rather than accepts.
        createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, true);
    }
    @Override
    protected boolean isResizable() {
        return false;
    }
    @Override
    protected void buttonPressed(int buttonId) {
        // Set special return code if the decline button was pressed
        if (buttonId == DECLINE_CODE) {
            // Decline's ID is neither OK nor CANCEL, so the return code is set and the dialog
            // closed here. This makes open() return DECLINE_CODE.
            this.setReturnCode(DECLINE_CODE);
            this.close();
        }
        // Otherwise, pass the button ID to the superclass
        else {
            super.buttonPressed(buttonId);
        }
    }
    /** A label in the dialog font's bold variant, above the message. */
    private Label addHeading(Composite parent, String text) {
        Label heading = addLabel(parent, text);
        // The bold font belongs to JFace's shared font registry, so the label must not dispose it.
        heading.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
        return heading;
    }
    /**
     * In the two-column grid, the icon sits top-left at its natural width, and the metadata panel
     * takes the rest.
     */
    private void populateDetails(Composite container) {
        // Retrieve all the necessary metadata
        ConflictResolution content = quickShare.getContent();
        Instant uploadedAt = quickShare.getCreatedAt();
        // Upload time comes from the message and modification time from its content. Either may be
        // null and is then shown as [unknown].
        Instant modifiedAt = content.getModifiedTime();
        ItemType type = quickShare.getType();
        Composite details = new Composite(container, SWT.BORDER);
        details.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
        details.setLayout(LayoutBuilder.create().setColumns(2).build());
        // Label for the icon
        Label iconLbl = addLabel(details, "");
        iconLbl.setLayoutData(GridDataBuilder.create()
                                             .setAlignment(SWT.LEFT, SWT.TOP)
                                             .setSpan(1, 1)
                                             .setGrabExcessSpace(false, true)
                                             .build());
        // Set the icon for the item
        iconLbl.setImage(IconRegistry2.getIcon(content.getIcon()));
        // Add general details
        Composite metadataPanel = new Composite(details, SWT.NONE);
        metadataPanel.setLayout(LayoutBuilder.createDefault().build());
        metadataPanel.setLayoutData(GridDataBuilder.createFilled().setSpan(1, 1).setGrabExcessSpace(true, true).build());
        addLabel(metadataPanel, "Type: " + content.getType().getDescription());
        // Add DB connection properties
        if ((type == ItemType.MONGODB_CONNECTION || type == ItemType.SQL_CONNECTION) && content instanceof ConnectionEntry) {
            // Both checks must hold. The type picks these rows, and the instanceof test keeps this
            // cast from failing when type and content disagree.
            ConnectionEntry connection = (ConnectionEntry)content;
            addLabel(metadataPanel, "DB Server: " + connection.getServer());
            String sec = connection.getSecurity();
            addLabel(metadataPanel, "Security: " + (sec.isEmpty() ? "none" : sec));
        }
        addLabel(metadataPanel, "Uploaded on: " + (uploadedAt == null ? "[unknown]" : TimeFormatter.format(uploadedAt)));
        addLabel(metadataPanel, "Last modified: " + (modifiedAt == null ? "[unknown]" : TimeFormatter.format(modifiedAt)));
        // Add a preview of the Quick Share item if possible
        if (type == ItemType.BOOKMARK) {
            // Only bookmarks get a query preview, placed under a separator inside the metadata
            // panel.
            WidgetUtils.addSeparator(metadataPanel);
            addLabel(metadataPanel, "Query preview:");
            Composite previewPanel = new Composite(metadataPanel, SWT.NONE);
            previewPanel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
            previewPanel.setLayout(LayoutBuilder.createDefault().build());
            QueryPreviewWidget preview = new QueryPreviewWidget(previewPanel, SWT.BORDER);
            // Bookmark messages are expected to carry Bookmark content for this cast to succeed.
            preview.setBookmark((Bookmark)content);
        }
    }
}

/*
 * Shows the device-flow sign-in prompt. It displays a message with a clickable link, then a
 * read-only field holding the user code and a toolbar button that copies it. The dialog is an
 * information MessageDialog with a single Cancel button. Its message area is rebuilt so the text
 * can be an SWT Link and the code can sit on one row beside the copy button. CopyCodeListener
 * reads the code back from this dialog's field when the button is pressed.
 */
package t3.common.oidc;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;

class AuthCodeDialog extends MessageDialog {
    /**
     * The user code put in the field; package-visible so CopyCodeListener copies exactly the value
     * shown.
     */
    final String code;

    public AuthCodeDialog(String message, String code) {
        // Parents on the application shell and passes no title image; INFORMATION makes getImage
        // return the standard info icon, and the Cancel label at default index 0 is the only
        // button.
        super(AppWindow.getShell(), "Browser authentication needed", null, message,
                INFORMATION, new String[]{IDialogConstants.CANCEL_LABEL}, 0);
        this.code = code;
    }

    @Override
    protected Control createMessageArea(Composite composite) {

        Link label;
        Image image = getImage();
        if (image != null) {
            imageLabel = new Label(composite, SWT.NULL);

            // Gives the icon the label's background so it blends into the dialog.
            image.setBackground(imageLabel.getBackground());
            imageLabel.setImage(image);
            GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING)
                    .applyTo(imageLabel);
        }
        // With a null message only the icon is laid out, so no code field or copy button appears.
        if (message != null) {
            Composite textAndLabel = new Composite(composite, SWT.NONE);
            // The width hint of 300 dialog units, converted to pixels for the current font, bounds
            // the width the wrapping message is laid out in.
            textAndLabel.setLayoutData(GridDataBuilder.newBuilder()
                    .setAlignment(SWT.FILL, SWT.BEGINNING)
                    .setGrabExcessSpace(true, false)
                    .setSizeHint(convertHorizontalDLUsToPixels(300), -1)
                    .build());
            textAndLabel.setLayout(LayoutBuilder.newBuilder()
                    .build());

            // A Link rather than a Label renders the anchor tag in the message as a hyperlink;
            // getMessageLabelStyle supplies the wrap style.
            label = new Link(textAndLabel, getMessageLabelStyle());
            label.setText(message);
            label.setLayoutData(GridDataBuilder.newBuilder()
                    .setAlignment(SWT.FILL, SWT.BEGINNING)
                    .setGrabExcessSpace(true, false)
                    .build());
            WidgetUtils.enableLinks(label);

            Composite codeComposite = new Composite(textAndLabel, SWT.NONE);
            codeComposite.setLayoutData(GridDataBuilder.newDefaultBuilder()
                    .setAlignment(SWT.FILL, SWT.FILL)
                    .setGrabExcessSpace(true, false)
                    .build());
            // Two unequal columns put the code field and the toolbar on one row, and zero margins
            // line them up with the message text.
            codeComposite.setLayout(LayoutBuilder.newDefaultBuilder()
                    .setMargins(0, 0)
                    .setNumColumns(2)
                    .setEqualWidth(false)
                    .build());

            Text codeTxt = new Text(codeComposite, SWT.BORDER);
            codeTxt.setText(code);
            // Not editable but still selectable, so the code can also be copied by hand.
            codeTxt.setEditable(false);
            codeTxt.setLayoutData(GridDataBuilder.newBuilder()
                    .setGrabExcessSpace(true, true)
                    .build());

            ToolBar menuBar = (ToolBar) WidgetFactory2.TOOL_BAR.create(codeComposite);
            menuBar.setLayoutData(GridDataBuilder.newDefaultBuilder()
                    .setGrabExcessSpace(false, false)
                    .build());

            ToolItem menuBase = new ToolItem(menuBar, SWT.PUSH);
            menuBase.setImage(IconRegistry2.getIcon(IconKey.Copy));
            menuBase.setToolTipText("Copy Code");
            menuBase.addSelectionListener(new CopyCodeListener(this));
        }
        return composite;
    }
}

package t3.utils.export.widgets;

import static t3.utils.gui.icons.IconRegistry.getIcon;
import static t3.utils.swt.GridDataBuilder.create;
import static t3.utils.swt.GridDataBuilder.createFilled;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.IconKey;
import t3.utils.swt.LayoutBuilder;

/**
 * A widget that displays a server name and a button to choose another server.
 * <p/>
 * When the button is pressed, the given Runnable is run first; a chosen connection is then shown in the label and
 * passed to the given Consumer.
 */
public class ServerChooser extends Composite {

    /**
     * serverName is the initial label text; onDone runs on every Choose press before the picker
     * opens.
     */
    public ServerChooser(Composite parent, int style, String title, String serverName, Runnable onDone, Consumer resultHandler) {
        super(parent, style);
        buildLayout(title, serverName, onDone, resultHandler);
    }

    private void buildLayout(String title, String serverName, Runnable onDone, Consumer resultHandler) {
        setLayout(LayoutBuilder.create().setColumns(2).build());
        // Grabs horizontal space only, so the chooser keeps its natural height.
        setLayoutData(createFilled().setGrabExcessSpace(true,false).build());

        // dialog context: label to the left
        new Label(this, SWT.NONE).setText(title);

        // dialog content: name of server and button to change + listener
        Composite row = new Composite(this, SWT.NONE);
        // Three columns in order: server icon, server name, Choose button.
        row.setLayout(LayoutBuilder.create().setMargins(5,5).setColumns(3).build());
        row.setLayoutData(create().setAlignment(SWT.FILL, SWT.CENTER)
                                  .setGrabExcessSpace(true, false).build());

        // server icon to the left of the server name
        new Label(row, SWT.NONE).setImage(getIcon(IconKey.Server));

        CLabel serverLabel = new CLabel(row, SWT.NONE);
        serverLabel.setLayoutData(create().setIndent(0,2).setGrabExcessSpace(true, false).build());
        serverLabel.setText(serverName);

        Button chooseButton = new Button(row, SWT.PUSH);
        chooseButton.setLayoutData(createFilled().setGrabExcessSpace(false,false).build());
        chooseButton.setText("Choose");
        // The listener updates serverLabel directly, so the shown name follows the picked
        // connection without further calls.
        chooseButton.addSelectionListener(new ServerChooserListener(this, onDone, serverLabel, resultHandler));
    }
}

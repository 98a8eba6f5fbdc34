package t3.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.swt.LayoutBuilder;

/**
 * A message with an icon in front, placed in a form, such as the warning of a connection panel.
 * The message may hold link markup; a click on a link goes to the link listener with the
 * event's text set to the link's href. A hidden banner takes no room in its grid.
 */
public class MessageBanner extends Composite {

    private final Link message;
    private Consumer<SelectionEvent> linkListener;

    /**
     * @param background the banner's background, or null for the parent's
     * @param messageStyle style bits of the message, such as SWT.WRAP
     */
    public MessageBanner(Composite parent, String text, IconKey icon, Color background, int messageStyle) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.create().setColumns(2).setMargins(0, 0).build());
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        if (parent.getLayout() instanceof org.eclipse.swt.layout.GridLayout grid) {
            data.horizontalSpan = grid.numColumns;
        }
        setLayoutData(data);
        Label image = new Label(this, SWT.NONE);
        image.setImage(IconRegistry.getIcon(icon));
        image.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        message = new Link(this, messageStyle);
        message.setText(text == null ? "" : text);
        message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        message.addListener(SWT.Selection, e -> {
            if (linkListener != null) {
                linkListener.accept(new SelectionEvent(e));
            }
        });
        if (background != null) {
            setBackground(background);
            image.setBackground(background);
            message.setBackground(background);
        }
    }

    public void setMessage(String text) {
        message.setText(text == null ? "" : text);
        layout(true, true);
    }

    public void setLinkListener(Consumer<SelectionEvent> listener) {
        this.linkListener = listener;
    }

    /** Hiding also excludes the banner from its grid, so the form closes the gap. */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (getLayoutData() instanceof GridData data) {
            data.exclude = !visible;
        }
        getParent().layout(true, true);
    }
}

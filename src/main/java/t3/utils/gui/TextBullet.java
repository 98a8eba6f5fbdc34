package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A bullet entry that is a line of plain text, wrapped to the width of the list.
 */
public class TextBullet extends Bullet {

    private final String text;

    public TextBullet(String text) {
        this.text = text;
    }

    @Override
    protected Control createContent(Composite parent) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return label;
    }
}

package t3.utils.export.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * The page size field of a preview: a number of at most three digits (not 0); emptied, it falls
 * back to the default size when it loses the focus.
 */
public class Command extends Composite {

    final Text sizeText;

    public Command(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.create().setColumns(2).setMargins(0, 0).build());
        new Label(this, SWT.NONE).setText("Page size:");
        sizeText = new Text(this, SWT.BORDER);
        sizeText.setLayoutData(GridDataBuilder.create().setSizeHint(40, SWT.DEFAULT).build());
        sizeText.setText(PageSize.getDefaultSize().getSizeAsString());
        sizeText.addVerifyListener(new NumericInputValidator(this));
        sizeText.addFocusListener(new PageSizeFocusListener(this));
    }

    /** The size typed, the default size while the field is empty. */
    public int getPageSize() {
        String text = sizeText.getText();
        return text.isEmpty() ? PageSize.getDefaultSizeAsInt() : Integer.parseInt(text);
    }

    /** Listens for size changes, also the refill of an emptied field. */
    public void addModifyListener(org.eclipse.swt.events.ModifyListener listener) {
        sizeText.addModifyListener(listener);
    }
}

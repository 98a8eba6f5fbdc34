package t3.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A search field that filters a list as the user types; the hint shows while it is empty.
 */
public class FilterBox extends Composite {

    private final Text text;
    private final List<Runnable> listeners = new ArrayList<>();

    public FilterBox(Composite parent, String hint) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        text = new Text(this, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL | SWT.BORDER | SWT.SINGLE);
        text.setMessage(hint == null ? "" : hint);
        text.addModifyListener(e -> {
            for (Runnable listener : new ArrayList<>(listeners)) {
                listener.run();
            }
        });
    }

    /** Called after every change of the filter text. */
    public void addFilterListener(Runnable listener) {
        listeners.add(listener);
    }

    /** The trimmed filter text, empty when nothing but blanks is typed. */
    public Optional<String> getFilterText() {
        String value = text.getText().trim();
        return value.isEmpty() ? Optional.empty() : Optional.of(value);
    }

    public void clear() {
        text.setText("");
    }

    @Override
    public boolean setFocus() {
        return text.setFocus();
    }

    @Override
    public void setToolTipText(String toolTip) {
        super.setToolTipText(toolTip);
        text.setToolTipText(toolTip);
    }
}

package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.ChangeNotifier;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * The find bar of the mapping tree: finds the next field whose name holds the typed text and
 * selects it. The bar is hidden until asked for; the registered listeners hear onChange(this)
 * whenever it is shown or hidden.
 */
public class DialogHandler {

    private final MaskingTreeComposite tree;

    private final Composite bar;

    private final Text findText;

    private final Button matchCase;

    private final Label status;

    private final List<ChangeNotifier> listeners = new ArrayList<>();

    /** Whether the text or the options changed since the last search, so the next one starts at the top. */
    private boolean modified;

    public DialogHandler(MaskingTreeComposite tree) {
        this.tree = tree;
        bar = new Composite(tree, SWT.NONE);
        bar.setLayout(LayoutBuilder.create().numColumns(6).equalWidth(false).margins(0, 2).build());
        GridData data = GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build();
        data.exclude = true;
        bar.setLayoutData(data);
        bar.setVisible(false);

        new Label(bar, SWT.NONE).setText("Find field:");
        findText = new Text(bar, SWT.BORDER | SWT.SEARCH);
        findText.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        findText.addModifyListener(e -> setModified(true));
        findText.addListener(SWT.DefaultSelection, e -> apply());
        matchCase = new Button(bar, SWT.CHECK);
        matchCase.setText("Match case");
        matchCase.addSelectionListener(new PanelSelectionListener(this));
        Button next = new Button(bar, SWT.PUSH);
        next.setText("Find next");
        next.addSelectionListener(new ApplyListener(this));
        Button close = new Button(bar, SWT.PUSH);
        close.setText("Close");
        close.addSelectionListener(new CancelListener(this));
        status = new Label(bar, SWT.NONE);
        status.setLayoutData(GridDataBuilder.create().setSizeHint(90, -1).build());
    }

    public void register(ChangeNotifier listener) {
        listeners.add(listener);
    }

    public void unregister(ChangeNotifier listener) {
        listeners.remove(listener);
    }

    public boolean isVisible() {
        return !bar.isDisposed() && bar.getVisible();
    }

    /** Shows the bar with the focus in its text, or hides it. */
    public void setVisible(boolean visible) {
        if (bar.isDisposed() || visible == isVisible()) {
            return;
        }
        ((GridData) bar.getLayoutData()).exclude = !visible;
        bar.setVisible(visible);
        tree.layout(true, true);
        if (visible) {
            findText.setFocus();
            findText.selectAll();
        }
        for (ChangeNotifier listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /** Selects the next field, in tree order, whose name holds the text; after the last one it starts over. */
    public void apply() {
        String text = findText.getText();
        if (text.isEmpty()) {
            status.setText("");
            return;
        }
        List<MaskingField> matches = new ArrayList<>();
        Object input = tree.getViewer().getInput();
        if (input instanceof Object[]) {
            for (Object element : (Object[]) input) {
                if (element instanceof MaskingTab) {
                    collect(((MaskingTab) element).getRootField(), text, matches);
                }
            }
        }
        if (matches.isEmpty()) {
            status.setText("No match");
            return;
        }
        MaskingField selected = tree.getFirstSelectedNode();
        int next = modified || selected == null ? 0 : (matches.indexOf(selected) + 1) % matches.size();
        tree.selectNode(matches.get(next), true);
        status.setText((next + 1) + " of " + matches.size());
        setModified(false);
    }

    private void collect(StageNode node, String text, List<MaskingField> matches) {
        for (StageNode child : node.getChildren()) {
            if (child instanceof MaskingField && matches((MaskingField) child, text)) {
                matches.add((MaskingField) child);
            }
            collect(child, text, matches);
        }
    }

    private boolean matches(MaskingField field, String text) {
        String name = field.getMongoField().getName();
        if (name == null) {
            return false;
        }
        return matchCase.getSelection() ? name.contains(text)
                : name.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }

    /** Closes the bar. */
    public void cancel() {
        setVisible(false);
    }

    /** The match-case option changed: the next search starts over. */
    public void handleSelection() {
        setModified(true);
        apply();
    }

    /** After the tree changed, the count shown no longer holds; the next search starts over. */
    public void refreshState() {
        if (isVisible()) {
            status.setText("");
            setModified(true);
        }
    }
}

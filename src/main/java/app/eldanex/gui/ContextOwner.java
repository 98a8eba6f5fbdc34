package app.eldanex.gui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

import t3.eldanex.gui.model.SourceDescriptor;

/**
 * The source line of a tab that works on one source (a collection, a view, a query...): the
 * source's label, a link that selects or changes it, optional open, clear and copy links, and a
 * drop area that takes nodes dragged from the connection tree.
 */
public class ContextOwner extends Composite {

    private final StyledText label;
    private final Supplier<StyledString> labelSupplier;

    /**
     * The short form: a label, the edit link and the drop area.
     */
    public ContextOwner(Composite parent, SelectorMode mode, Supplier<StyledString> labelSupplier, Runnable onEdit,
            Consumer<List> onDrop) {
        this(parent, mode, labelSupplier, onEdit, null, null, null, onDrop, false, false, false);
    }

    /**
     * @param onOpen opens the source; no link when null
     * @param onClear removes the source; no link when null
     * @param onCopy copies the source's label; no link when null
     * @param onDrop gets the connection-tree nodes dropped on the line; no drop area when null
     * @param readOnly the source cannot be changed: no edit link and no drop area
     * @param multiLine the label wraps instead of being cut
     * @param border the label is drawn with a border
     */
    public ContextOwner(Composite parent, SelectorMode mode, Supplier<StyledString> labelSupplier, Runnable onEdit,
            Runnable onOpen, Runnable onClear, Runnable onCopy, Consumer<List> onDrop, boolean readOnly,
            boolean multiLine, boolean border) {
        super(parent, SWT.NONE);
        this.labelSupplier = labelSupplier;
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        label = new StyledText(this, SWT.READ_ONLY | (multiLine ? SWT.WRAP : SWT.SINGLE) | (border ? SWT.BORDER : SWT.NONE));
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        label.setBackground(parent.getBackground());
        label.setCaret(null);

        if (!readOnly && onEdit != null) {
            label.addMouseListener(new MouseDownAdapter(this, onEdit));
            addLink(mode.getLinkText(), onEdit);
        }
        if (onOpen != null) {
            addLink("Open", onOpen);
        }
        if (onClear != null && !readOnly) {
            addLink("Clear", onClear);
        }
        if (onCopy != null) {
            addLink("Copy", onCopy);
        }
        if (onDrop != null && !readOnly) {
            addDropArea(onDrop);
        }
        refresh();
    }

    private void addLink(String text, Runnable action) {
        GridLayout layout = (GridLayout) getLayout();
        layout.numColumns++;
        Link link = new Link(this, SWT.NONE);
        link.setText("<a>" + text + "</a>");
        link.addMouseListener(new MouseDownRunnerListener(this, action));
    }

    /**
     * The connection tree drags its nodes as their names; the nodes themselves are the tree's
     * selection while the drag runs, so that selection is what the drop hands on.
     */
    private void addDropArea(Consumer<List> onDrop) {
        DropTarget target = new DropTarget(this, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
        target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
        target.addDropListener(new DropTargetAdapter() {
            @Override
            public void dragEnter(DropTargetEvent event) {
                event.detail = DND.DROP_COPY;
            }

            @Override
            public void drop(DropTargetEvent event) {
                AppWindow window = AppWindow.getInstance();
                if (window == null || window.getTreeWrapper() == null) {
                    return;
                }
                onDrop.accept(window.getTreeWrapper().getSelectedItems());
            }
        });
    }

    /** Shows the source's label as the supplier gives it now. */
    public void refresh() {
        StyledString text = labelSupplier.get();
        setLabel(text == null ? new StyledString("") : text);
    }

    /** Tells the listener when the source line (its label) gains or loses focus. */
    public ContextOwner attachListener(FocusListener listener) {
        label.addFocusListener(listener);
        return this;
    }

    /** Shows the label of the given source. */
    public void setSource(SourceDescriptor source) {
        setLabel(source == null ? new StyledString("") : new StyledString(source.getLabel()));
    }

    private void setLabel(StyledString text) {
        if (label.isDisposed()) {
            return;
        }
        label.setText(text.getString());
        label.setStyleRanges(text.getStyleRanges());
        layout(true, true);
    }
}

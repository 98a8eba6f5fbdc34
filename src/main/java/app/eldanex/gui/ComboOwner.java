package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bson.Document;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;

/**
 * The index hint editor of a query: picks the index the query must use from the collection's
 * indexes, which a filter text narrows. The indexes ("indexes", documents with "name" and "key")
 * and the chosen hint ("hint") are kept in the descriptor, so the choice survives a restart.
 */
public class ComboOwner extends Composite implements TabLayoutData {

    /** A text field whose current text is read through {@link #textValue()}. */
    static final class FilterInput {
        final Text text;

        FilterInput(Composite parent) {
            text = new Text(parent, SWT.BORDER | SWT.SEARCH);
            text.setMessage("Filter indexes");
        }

        Supplier<String> textValue() {
            return () -> text.isDisposed() ? "" : text.getText();
        }
    }

    private final IndexHintComposite descriptor;
    private final List<Document> entries = new ArrayList<>();
    private final List<Document> shown = new ArrayList<>();

    final FilterInput filterInput;
    final Button aliasCheck;
    final Button typeCheck;
    final ComboViewer combo;
    private final Button resetButton;
    String lastFilterText = "";
    QueryKind mode = QueryKind.INDEX_NAME;

    @SuppressWarnings("unchecked")
    public ComboOwner(IndexHintComposite descriptor, StateStore state) {
        super((Composite) state.get("parent"), SWT.NONE);
        this.descriptor = descriptor;
        setLayout(new GridLayout(descriptor.getColumns(), false));

        filterInput = new FilterInput(this);
        filterInput.text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        filterInput.text.addKeyListener(new FilterKeyListener(this));

        aliasCheck = new Button(this, SWT.CHECK);
        aliasCheck.setText("Show key patterns");
        aliasCheck.addListener(SWT.Selection, e -> {
            mode = aliasCheck.getSelection() ? QueryKind.INDEX_KEYS : QueryKind.INDEX_NAME;
            refreshCombos();
        });
        typeCheck = new Button(this, SWT.CHECK);
        typeCheck.setText("Include _id");
        typeCheck.addListener(SWT.Selection, e -> {
            applyFilter();
            refreshItems();
        });

        combo = new ComboViewer(this, SWT.READ_ONLY | SWT.DROP_DOWN);
        combo.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        combo.setContentProvider(ArrayContentProvider.getInstance());
        combo.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                Document index = (Document) element;
                return mode == QueryKind.INDEX_KEYS ? String.valueOf(((Document) index.get("key")).toJson())
                        : index.getString("name");
            }
        });
        combo.getCombo().addSelectionListener(new SelectionApplyAction(this));

        resetButton = new Button(this, SWT.PUSH);
        resetButton.setText("Reset");
        resetButton.addSelectionListener(new ResetFiltersAction(this));
        Button clearButton = new Button(this, SWT.PUSH);
        clearButton.setText("Clear");
        clearButton.addSelectionListener(new ResetViewAction(this));

        Object saved = descriptor.get("indexes");
        if (saved instanceof List) {
            for (Object index : (List<Object>) saved) {
                entries.add(index instanceof Document ? (Document) index : new Document((Map<String, Object>) index));
            }
        }
        applyFilter();
        refreshCombos();
    }

    /** Keeps the indexes whose name holds the filter text; _id only when asked for. */
    void applyFilter() {
        String filter = filterInput.textValue().get().toLowerCase();
        shown.clear();
        for (Document index : entries) {
            String name = String.valueOf(index.get("name"));
            if (!typeCheck.getSelection() && "_id_".equals(name)) {
                continue;
            }
            if (filter.isEmpty() || name.toLowerCase().contains(filter)) {
                shown.add(index);
            }
        }
    }

    void refreshItems() {
        combo.setInput(shown.toArray());
    }

    void updateButtons() {
        resetButton.setEnabled(!lastFilterText.isEmpty() || aliasCheck.getSelection() || typeCheck.getSelection());
    }

    /** Selects the saved hint again, or nothing when it is no longer offered. */
    void resetSelection() {
        Object hint = descriptor.get("hint");
        for (Document index : shown) {
            if (index.get("name").equals(hint)) {
                combo.setSelection(new StructuredSelection(index));
                return;
            }
        }
        combo.setSelection(StructuredSelection.EMPTY);
    }

    /** Writes the filter and the chosen hint to the descriptor. */
    void updateState() {
        descriptor.put("filter", filterInput.textValue().get());
        descriptor.put("hint", combo.getStructuredSelection().isEmpty() ? null
                : ((Document) combo.getStructuredSelection().getFirstElement()).get("name"));
    }

    /** Forgets the hint and the filter text. */
    void clearEntries() {
        filterInput.text.setText("");
        lastFilterText = "";
        descriptor.put("hint", null);
        combo.setSelection(StructuredSelection.EMPTY);
        applyFilter();
    }

    void refreshCombos() {
        refreshItems();
        resetSelection();
        updateButtons();
    }

    void applySelection(ISelection selection) {
        Object chosen = ((IStructuredSelection) selection).getFirstElement();
        descriptor.put("hint", chosen == null ? null : ((Document) chosen).get("name"));
    }

    @Override
    public BaseTabDescriptor getStateDescriptor() {
        return descriptor;
    }
}

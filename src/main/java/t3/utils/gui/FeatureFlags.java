package t3.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The content of a filterable table: the rows of the wrapped provider whose label contains the
 * filter text, ignoring case. It keeps the table's "Showing x of y" label up to date.
 */
class FeatureFlags implements IStructuredContentProvider {
    final FilterableCheckboxTable owner;
    final FilterBox filterBox;
    final IStructuredContentProvider delegate;

    FeatureFlags(FilterableCheckboxTable owner, FilterBox filterBox, IStructuredContentProvider delegate) {
        this.owner = owner;
        this.filterBox = filterBox;
        this.delegate = delegate;
    }

    @Override
    public Object[] getElements(Object input) {
        Object[] all = delegate.getElements(input);
        Optional<String> filter = filterBox.getFilterText();
        List<Object> shown = new ArrayList<>();
        for (Object element : all) {
            if (filter.isEmpty() || labelOf(element).contains(filter.get().toLowerCase(Locale.ROOT))) {
                shown.add(element);
            }
        }
        if (owner.countLabel != null && !owner.countLabel.isDisposed()) {
            owner.countLabel.setText("Showing " + shown.size() + " of " + all.length);
            owner.countLabel.getParent().layout();
        }
        return shown.toArray();
    }

    private String labelOf(Object element) {
        Object provider = owner.getViewer().getLabelProvider();
        String label = provider instanceof ILabelProvider ? ((ILabelProvider) provider).getText(element)
                : String.valueOf(element);
        return label == null ? "" : label.toLowerCase(Locale.ROOT);
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        delegate.inputChanged(viewer, oldInput, newInput);
    }

    @Override
    public void dispose() {
        delegate.dispose();
    }
}

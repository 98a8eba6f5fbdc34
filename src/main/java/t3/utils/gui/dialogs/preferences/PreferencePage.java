package t3.utils.gui.dialogs.preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A page of the preferences dialog. The page builds its controls into {@code container} when it
 * is made, loads the stored values, checks them with validate and saves them in performOk.
 * Labels it registers as search entries are what the dialog's search finds and highlights.
 */
public abstract class PreferencePage {

    protected Composite container;

    private final List<Pair<String, Control>> searchEntries = new ArrayList<>();

    protected PreferencePage(Composite parent) {
        createControl(parent);
    }

    protected abstract void createControl(Composite parent);

    protected abstract void loadValues();

    /** Reads the stored values into the page again. */
    public abstract void refresh();

    /** Saves the page's values. */
    public abstract void performOk();

    /** Why the values cannot be saved, or null when they can. */
    public ValidationError validate() {
        return null;
    }

    public Composite getControl() {
        return container;
    }

    /** Registers a label text and its control for the search; an entry already there is kept once. */
    @SuppressWarnings("unchecked")
    protected void addSearchEntry(Supplier<Pair> entry) {
        Pair<String, Control> value = entry.get();
        if (!searchEntries.contains(value)) {
            searchEntries.add(value);
        }
    }

    @SuppressWarnings("unchecked")
    protected void removeSearchEntry(Supplier<Pair> entry) {
        searchEntries.remove(entry.get());
    }

    /** The controls whose label contains the text, ignoring case. */
    public List<Control> search(String text) {
        List<Control> found = new ArrayList<>();
        for (Pair<String, Control> entry : searchEntries) {
            if (entry.getFirst().toLowerCase().contains(text.toLowerCase())) {
                found.add(entry.getSecond());
            }
        }
        return found;
    }
}

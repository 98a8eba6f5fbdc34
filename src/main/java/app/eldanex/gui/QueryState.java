package app.eldanex.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state behind a form of query options built from {@link MappedCombo}s: the settings the
 * combos write, and the refreshers that set each combo from those settings again.
 */
public abstract class QueryState {

    /** The option values by setting key; a missing key means the option's default. */
    final Map<String, Object> settings = new HashMap<>();

    /** One per combo; run after the settings changed from elsewhere. */
    final List<Runnable> refreshers = new ArrayList<>();

    /** Reloads the data the combos offer, for instance when one of them takes the focus. */
    abstract void reload();

    /** Enables or disables the controls that depend on the options chosen. */
    abstract void updateControls();

    /** Checks the options chosen and shows what is wrong with them. */
    abstract void validateInput();

    /** Tells the listeners of the form that an option changed. */
    abstract void notifyChanged();
}

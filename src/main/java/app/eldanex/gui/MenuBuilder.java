package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the items of a context menu in groups; MenuUtil.populateMenu then adds the non-empty
 * groups with a separator between them. A new builder starts with one open group.
 */
public class MenuBuilder {

    final List<List<MenuEntry2>> groups = new ArrayList<>();

    public MenuBuilder() {
        startGroup();
    }

    /** Closes the current group; the following items go into a new one. */
    public MenuBuilder startGroup() {
        groups.add(new ArrayList<>());
        return this;
    }

    public MenuBuilder addItem(String text, Runnable action) {
        return addItem(text, true, action);
    }

    public MenuBuilder addItem(String text, boolean enabled, Runnable action) {
        groups.get(groups.size() - 1).add(new MenuEntry(text, enabled, action));
        return this;
    }
}

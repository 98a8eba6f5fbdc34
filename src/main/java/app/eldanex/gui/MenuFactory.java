package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.gui.ContextMenuItem;

/**
 * Creates the menus and items of the main menu bar. Items run a plain Runnable when chosen, so the
 * builders can hand over method references of the window. A licensed item is left out when its
 * feature is not available at all (the builders then get null and skip it), and shown disabled
 * when the feature is visible but not part of the current licence.
 */
final class MenuFactory {

    private MenuFactory() {
    }

    /** Adds a cascade entry to the parent (usually the menu bar) and returns its drop-down menu. */
    static Menu createMenu(Menu parent, String text) {
        MenuItem cascade = new MenuItem(parent, SWT.CASCADE);
        cascade.setText(text);
        Menu menu = new Menu(parent.getShell(), SWT.DROP_DOWN);
        cascade.setMenu(menu);
        return menu;
    }

    /** A submenu placed inside another menu; the same as a top-level menu for SWT. */
    static Menu createSubmenu(Menu parent, String text) {
        return createMenu(parent, text);
    }

    static ContextMenuItem addItem(Menu menu, String text, Runnable action, int style) {
        ContextMenuItem item = new ContextMenuItem(menu, style);
        item.setText(text);
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> action.run()));
        return item;
    }

    static ContextMenuItem createItem(Menu menu, String text, Runnable action, int style) {
        return addItem(menu, text, action, style);
    }

    static ContextMenuItem createItem(Menu menu, String text, LicenseFeature feature, Runnable action) {
        return addFeatureItem(menu, text, feature, action);
    }

    /** An item with no action yet; the caller adds its own listener. */
    static ContextMenuItem createMenuItem(Menu menu, String text) {
        ContextMenuItem item = new ContextMenuItem(menu, SWT.PUSH);
        item.setText(text);
        return item;
    }

    /**
     * Null when the feature is not available in this product; otherwise the item, disabled when
     * the licence does not include the feature.
     */
    static ContextMenuItem addFeatureItem(Menu menu, String text, LicenseFeature feature, Runnable action) {
        if (!LicenseChecker.isAvailable(feature)) {
            return null;
        }
        ContextMenuItem item = addItem(menu, text, action, SWT.PUSH);
        if (!LicenseChecker.hasFeature(feature)) {
            item.setEnabled(false);
        }
        return item;
    }

    /**
     * The Query Profiler entry of the Database menu: runs the given usage hook, then opens the
     * profiler for the current selection. Null when the profiler is not available.
     */
    static ContextMenuItem addRunnableItem(Menu menu, Runnable beforeOpen) {
        return addFeatureItem(menu, "&Query Profiler", LicenseFeature.QUERY_PROFILER, () -> {
            beforeOpen.run();
            AppWindow.getInstance().openQueryProfiler();
        });
    }

    /**
     * Clears the disabled state of every item once the menu is closed. The enabled state is only
     * worked out when the menu is shown, and SWT does not fire the accelerator of a disabled item,
     * so leaving items disabled would block their shortcuts while the menu is closed; the actions
     * check their own preconditions.
     */
    static void clearItems(Menu menu) {
        for (MenuItem item : menu.getItems()) {
            if (!item.isDisposed()) {
                item.setEnabled(true);
            }
        }
    }

    /**
     * As clearItems, and takes back the accelerators the menu set when shown: a live one would take
     * its key (Delete, Ctrl+C, Ctrl+V) from every text field and tree of the window, which handle
     * their own keys.
     */
    static void releaseItems(Menu menu) {
        clearItems(menu);
        for (MenuItem item : menu.getItems()) {
            if (!item.isDisposed()) {
                item.setAccelerator(0);
            }
        }
    }
}

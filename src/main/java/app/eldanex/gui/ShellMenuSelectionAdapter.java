/*
 * On selection, opens a collection or view through the builder's app window, always passing
 * "shellMenu" as the source.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Opens the collection tab with "shellMenu" as the source. */
class ShellMenuSelectionAdapter extends SelectionAdapter
{
    final MainMenuBuilder builder;

    ShellMenuSelectionAdapter(MainMenuBuilder builder)
    {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        builder.appWindow.openCollectionOrView("shellMenu");
    }
}

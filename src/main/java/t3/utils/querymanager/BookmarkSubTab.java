package t3.utils.querymanager;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

import t3.utils.QueryType;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * A tab of the history and bookmark manager dialog: it builds its own control and toolbar and acts
 * on the entries selected in it (load, set default, remove, clear).
 */
public interface BookmarkSubTab
{
    Composite createControl(Composite parent);

    void createToolbar(Composite container);

    QueryType getQueryType();

    /** Loads the selected entry into the editor that opened the dialog. */
    void onLoad();

    /** Hands the selected entry to the editor as its default query. */
    void setDefault();

    void removeSelected();

    void clearAll();

    void onSelectionChanged();

    void onVisibilityChanged(boolean visible);

    /** Shows the current entries again, e.g. after the other tab changed them. */
    void refreshLayout();

    void dispose();

    /**
     * Tells the user to select an entry first when the selection is empty.
     *
     * @return true when nothing is selected
     */
    default boolean isNothingSelected(Composite container, List selection)
    {
        if (selection == null || selection.isEmpty())
        {
            MessageDialogs.showError(container.getShell(), "Failed Operation", String.format("Please select a %s first.", getQueryType().getDisplayName()));
            return true;
        }
        return false;
    }

    /**
     * Asks whether the given number of entries shall be removed.
     *
     * @return true when the user confirmed
     */
    default boolean confirmRemoval(Composite container, int count)
    {
        final String what = count == 1 ? getQueryType().getDisplayName() : count + " " + getQueryType().getPluralName();
        return MessageDialogs.confirm(container.getShell(), "Remove selected", String.format("Do you want to remove the selected %s?", what));
    }
}

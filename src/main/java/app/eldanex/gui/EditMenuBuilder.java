/*
 * Builds the Edit main menu: seven copy and paste items, plus a Preferences item on platforms
 * other than Mac. Each copy and paste action resolves the current connection's DocsView when
 * clicked and acts on it. The items go into an EditMenuItems holder, which is passed with the menu
 * and this builder to an EditMenuListener. The update methods adjust labels and enabled states
 * from a DocsView, a FilterQuery, a DocumentValueView and the read-only setting. Apart from the
 * ObjectId date item, they only disable items or rewrite labels.
 */
package app.eldanex.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

import t3.eldanex.gui.gridfs.DocumentValueView;
import t3.utils.Platform;
import app.utils.connman.ConnectionSettings;
import app.utils.docsview.DocsCopyTarget;
import app.utils.docsview.DocsView;
import app.utils.docsview.FilterQuery;
import t3.utils.gui.ContextMenuItem;
import t3.utils.accel.ActionIds;
import t3.utils.accel.ShortcutTable;
import t3.utils.accel.ShortcutUtils;
import t3.utils.swt.tabs.ConnectionTab;

/** Builds the Edit menu. */
public class EditMenuBuilder
{
    final AppWindow appWindow;
    private final Menu parentMenu;
    /**
     * Raw supplier; currentConnection casts its value to ConnectionTab on each call.
     */
    private final Supplier connectionSupplier;
    private final ShortcutTable shortcutTable;

    EditMenuBuilder(AppWindow appWindow, Menu parentMenu, final Supplier connectionSupplier, ShortcutTable shortcutTable)
    {
        this.appWindow = appWindow;
        this.parentMenu = parentMenu;
        this.connectionSupplier = connectionSupplier;
        this.shortcutTable = shortcutTable;
    }

    void setupEditMenu()
    {
        Menu menu = MenuFactory.createMenu(this.parentMenu, "&Edit");

        EditMenuItems items = addCopyItems(menu);

        // Stays null on Mac, and the listener then receives a null preferences item.
        ContextMenuItem preferencesItem = null;
        if (!Platform.isMac())
        {
            // The separator is added only when the Preferences item follows it.
            MenuUtil.addSeparatorIfMissing(menu);
            preferencesItem = addPreferencesItem(menu);
        }

        menu.addMenuListener(new EditMenuListener(this, menu, preferencesItem, items));
    }

    @NotNull
    private EditMenuItems addCopyItems(Menu menu)
    {
        // Falls back to the DocumentValueView of the current tab when no docs view resolves; with
        // neither, the click does nothing.
        ContextMenuItem copyValueAsTextItem = MenuFactory.addItem(menu, "&Copy Value As Text", () ->
        {
            // Each resolve calls currentConnection again, so the action targets the tab that is
            // current at click time.
            DocsView docsView = AppWindow.getInstance().resolveDocsView(currentConnection());
            if (docsView != null)
            {
                docsView.copy(DocsCopyTarget.VALUE_AS_TEXT);
            }
            else
            {
                DocumentValueView valueView = AppWindow.getInstance().lookupContent(currentConnection(), DocumentValueView.class);
                if (valueView != null)
                    valueView.copyValue();
            }
        }, SWT.PUSH);
        // These four items differ only in the DocsCopyTarget passed to copyDocsViewValue.
        ContextMenuItem copyValueItem = MenuFactory.addItem(menu, "Copy Val&ue", () ->
            { copyDocsViewValue(currentConnection(), DocsCopyTarget.VALUE); }, SWT.PUSH);
        ContextMenuItem copyFieldItem = MenuFactory.addItem(menu, "Copy &Field", () ->
            { copyDocsViewValue(currentConnection(), DocsCopyTarget.FIELD); }, SWT.PUSH);
        ContextMenuItem copyFieldPathItem = MenuFactory.addItem(menu, "Copy Field &Path", () ->
            { copyDocsViewValue(currentConnection(), DocsCopyTarget.FIELD_PATH); }, SWT.PUSH);
        ContextMenuItem copyObjectIdItem = MenuFactory.addItem(menu, "Copy ObjectId Date", () ->
            { copyDocsViewValue(currentConnection(), DocsCopyTarget.OBJECT_ID_DATE); }, SWT.PUSH);
        ContextMenuItem copyDocumentItem = MenuFactory.addItem(menu, "Copy &Document", () ->
        {
            DocsView docsView = AppWindow.getInstance().resolveDocsView(currentConnection());
            if (docsView != null)
                docsView.copyDocument();
        }, SWT.PUSH);
        ContextMenuItem pasteDocumentItem = MenuFactory.addItem(menu, "&Paste Document(s)", () ->
        {
            DocsView docsView = AppWindow.getInstance().resolveDocsView(currentConnection());
            if (docsView != null)
                docsView.pasteDocuments();
        }, SWT.PUSH);
        return new EditMenuItems(copyValueAsTextItem, copyValueItem, copyFieldItem, copyFieldPathItem,
            copyObjectIdItem, copyDocumentItem, pasteDocumentItem);
    }

    /**
     * All actions and lookups go through this cast of the supplier's current value.
     */
    final ConnectionTab currentConnection()
    {
        return (ConnectionTab)connectionSupplier.get();
    }

    protected ContextMenuItem addPreferencesItem(Menu parentMenu)
    {
        ContextMenuItem prefsItem = MenuFactory.createMenuItem(parentMenu, "&Preferences...");
        // The accelerator comes from the shortcut table entry for MAIN_MENU_EDIT_PREFERENCES.
        ShortcutUtils.bindAccelerator(prefsItem, ActionIds.MAIN_MENU_EDIT_PREFERENCES, shortcutTable);
        prefsItem.addSelectionListener(new ShellAboutAction(this));
        return prefsItem;
    }

    /**
     * Does nothing when no docs view resolves for con.
     */
    private void copyDocsViewValue(ConnectionTab con, DocsCopyTarget selectionTarget)
    {
        DocsView docsView = AppWindow.getInstance().resolveDocsView(con);
        if (docsView != null)
            docsView.copy(selectionTarget);
    }

    /**
     * Multiple documents win: when both hasCopyDoc and hasCopyMultipleDocs are true, the plural
     * label is set. With neither, the item is disabled; the two label branches leave the enabled
     * state as it was.
     */
    protected void updateCopyDocumentItem(EditMenuItems items, FilterQuery filterQuery)
    {
        if (filterQuery.hasCopyDoc() && !filterQuery.hasCopyMultipleDocs())
            items.copyDocumentItem().setText("Copy &Document");
        else if (filterQuery.hasCopyMultipleDocs())
            items.copyDocumentItem().setText("Copy Selected &Documents");
        else
            items.copyDocumentItem().setEnabled(false);
    }

    /**
     * A field node disables the field, field path and ObjectId items. Otherwise a copyable value
     * only resets the label, and no copyable value disables the same three. The ObjectId date item
     * follows hasCopyIdAsDate whenever a docs view exists, and filterQuery is read only in that
     * case.
     */
    protected void updateCopyFieldItems(EditMenuItems items, DocsView docsView, FilterQuery filterQuery)
    {
        if (docsView != null)
        {
            if (docsView.isFieldNode())
            {
                items.copyFieldItem().setText("Copy &Field");
                items.copyFieldItem().setEnabled(false);
                items.copyFieldPathItem().setEnabled(false);
                items.copyObjectIdItem().setEnabled(false);
            }
            else
            {
                if (filterQuery.hasCopyValue())
                {
                    items.copyFieldItem().setText("Copy &Field");
                }
                else
                {
                    items.copyFieldItem().setEnabled(false);
                    items.copyFieldPathItem().setEnabled(false);
                    items.copyObjectIdItem().setEnabled(false);
                }
            }
            items.copyObjectIdDateItem().setEnabled(filterQuery.hasCopyIdAsDate());
        }
        else
        {
            items.copyFieldItem().setEnabled(false);
            items.copyFieldPathItem().setEnabled(false);
            items.copyObjectIdItem().setEnabled(false);
            items.copyObjectIdDateItem().setEnabled(false);
        }
    }

    /**
     * Checks run in order: the read-only setting disables the item even when a view is present,
     * then the docs view decides, then the value view, and with no view the item is disabled.
     * Example: a non-null docsView that is not a field node, with no single value but multiple
     * values, gives "&Copy Selected Items".
     */
    protected void updateCopyValueItem(EditMenuItems items, DocsView docsView, FilterQuery filterQuery, DocumentValueView valueView)
    {
        if (ConnectionSettings.isReadOnly())
        {
            items.copyValueItem().setEnabled(false);
        }
        else if (docsView != null)
        {
            if (docsView.isFieldNode())
            {
                items.copyValueItem().setText("&Copy");
            }
            else
            {
                if (filterQuery.hasCopyValue())
                    items.copyValueItem().setText("&Copy Value As Text");
                else if (filterQuery.hasCopyMultipleValues())
                    items.copyValueItem().setText("&Copy Selected Items");
                else
                    items.copyValueItem().setEnabled(false);
            }
        }
        else if (valueView != null)
        {
            items.copyValueItem().setText("&Copy");
        }
        else
        {
            items.copyValueItem().setEnabled(false);
        }
    }
}

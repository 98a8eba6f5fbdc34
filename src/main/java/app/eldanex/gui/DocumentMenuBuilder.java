/*
 * Builds the Document submenu with field items (edit value, remove, rename, add) and document
 * items (view JSON, edit JSON, delete), and hands both groups to a DocumentMenuListener. Each
 * action resolves the current DocumentView through getSelectedDocument and dispatches on that
 * view's FilterQuery flags. updateMenuState checks the same flags, in the same order, to set
 * labels, enabled states and shortcuts, so an item's text matches what a click runs.
 * updateMenuState works on the item groups that install creates.
 */
package app.eldanex.gui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.utils.docsview.DocumentView;
import app.utils.docsview.FilterQuery;
import t3.utils.LicenseFeature;
import t3.utils.accel.ActionIds;
import t3.utils.accel.ShortcutUtils;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.gui.ContextMenuItem;

public class DocumentMenuBuilder {
    private final AppWindow appWindow;
    private final Menu menu;
    private final Supplier selectionSupplier;

    DocumentMenuBuilder(AppWindow appWindow, Menu parentMenu, Supplier selectionSupplier) {
        this.appWindow = appWindow;
        this.menu = parentMenu;
        this.selectionSupplier = selectionSupplier;
    }

    /**
     * Field items come first, then a separator added only if one is not already there, then the
     * document items; this order sets their positions in the menu.
     */
    void install() {
        Menu docMenu = MenuFactory.createSubmenu(menu, "Docu&ment");
        final FieldMenuItems fieldMenuItems = createFieldItems(docMenu);
        MenuUtil.addSeparatorIfMissing(docMenu);
        final DocumentMenuItems documentMenuItems = createDocumentItems(docMenu);

        docMenu.addMenuListener(new DocumentMenuListener(this, docMenu, documentMenuItems, fieldMenuItems));
    }

    @NotNull
    private DocumentMenuItems createDocumentItems(Menu docMenu) {
        ContextMenuItem viewJsonItem = MenuFactory.createItem(docMenu, "Vie&w Document (JSON)...", this::viewDocumentJson, 8);
        ContextMenuItem editJsonItem = MenuFactory.createItem(docMenu, "Edit Document (&JSON)...", this::editDocumentJson, 8);
        MenuUtil.addSeparatorIfMissing(docMenu);
        // Dispatches on the same flags updateMenuState uses for the label: deleteDoc without
        // removeMultiple deletes one document, removeMultiple deletes the selected ones, and with
        // neither flag a click does nothing.
        ContextMenuItem deleteItem = MenuFactory.createItem(docMenu, "&Delete Document", () -> {
            DocumentView documentView = getSelectedDocument();
            if (documentView != null) {
                FilterQuery query = documentView.getFilterQuery();
                if (query.hasDeleteDoc() && !query.hasRemoveMultiple())
                    documentView.deleteDocument();
                else if (query.hasRemoveMultiple())
                    documentView.deleteSelectedDocuments();
            }        
        }, 8);
        return new DocumentMenuItems(viewJsonItem, editJsonItem, deleteItem);
    }

    private void editDocumentJson() {
        DocumentView view = getSelectedDocument();
        if (view != null)
            view.editJson();
    }

    private void viewDocumentJson() {
        DocumentView view = getSelectedDocument();
        if (view != null)
            view.viewJson();
    }

    @NotNull
    private FieldMenuItems createFieldItems(Menu docMenu) {
        // Each field item carries a LicenseFeature, unlike the document items. The edit lambda
        // resolves the view at click time and passes it to editValue.
        ContextMenuItem editItem = MenuFactory.createItem(docMenu, "&Edit Value / Type...", LicenseFeature.EDIT_VALUE_TYPE, () -> editValue(getSelectedDocument()));
        ContextMenuItem removeItem = MenuFactory.createItem(docMenu, "Re&move Field", LicenseFeature.REMOVE_FIELD, this::removeField);
        ContextMenuItem renameItem = MenuFactory.createItem(docMenu, "Re&name Field...", LicenseFeature.RENAME_FIELD, this::renameField);
        ContextMenuItem addItem = MenuFactory.createItem(docMenu, "&Add Field/Value...", LicenseFeature.ADD_FIELD, this::addField);

        return new FieldMenuItems(editItem, removeItem, renameItem, addItem);
    }

    @Nullable
    final DocumentView getSelectedDocument() {
        // The supplier is called more than once; a null from the first yields no view, and the value
        // must be a ConnectionTab or the cast fails.
        if (null != selectionSupplier.get()) {
            // The collection tab holds its documents editor inside, found as resolveDocsView finds it.
            PanelOwner owner = appWindow.lookupContent((ConnectionTab) selectionSupplier.get(), PanelOwner.class);
            // An active PanelOwner's documents editor takes precedence; otherwise the DocumentView
            // is looked up directly from the tab, which can also yield null.
            if (owner != null && owner.isActive()) {
                return owner.getDocumentsEditor();
            }
            return (DocumentView) appWindow.lookupContent((ConnectionTab) selectionSupplier.get(), DocumentView.class);
        }
        return null;
    }

    private void renameField() {
        DocumentView view = getSelectedDocument();
        if (view != null)
            view.renameField();
    }

    private void removeField() {
        DocumentView view = getSelectedDocument();
        if (view != null) {
            FilterQuery query = view.getFilterQuery();
            // A click does nothing unless the query allows removing either a field or an element.
            if (query.hasRemoveField() || query.hasRemoveElement())
                view.removeField();
        }
    }

    private void editValue(DocumentView view) {
        if (view != null) {
            FilterQuery query = view.getFilterQuery();
            // Editing takes precedence over adding a new value, the same order updateEditValueItem
            // uses when it picks the label.
            if (query.hasEditValue())
                view.editValue();
            else if(query.hasAddNewValue())
                view.addValue();
        }
    }

    private void addField() {
        DocumentView view = getSelectedDocument();
        if (view != null) {
            FilterQuery query = view.getFilterQuery();
            // Key, element and column are tried in that order, matching updateAddFieldItem, so
            // "Add Element..." never runs addField.
            if (query.hasAddKey())
                view.addField();
            else if (query.hasAddElement())
                view.addElement();
            else if (query.hasAddColumn()) //table view
                view.addColumn();
        }
    }

    // update menu selection states
    final void updateMenuState(DocumentMenuItems documentMenuItems, FieldMenuItems fieldMenuItems, FilterQuery query, boolean localSelected) {
        // Three delete modes: a single document, several selected items, or neither, in which case
        // the delete item is disabled. localSelected gates every item that changes data.
        if (query.hasDeleteDoc() && !query.hasRemoveMultiple()) {
            documentMenuItems.getDeleteItem().setText("De&lete Document");
            ShortcutUtils.setMenuAccelerator(documentMenuItems.getDeleteItem(), ActionIds.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT);
            documentMenuItems.getDeleteItem().setEnabled(localSelected);

            ShortcutUtils.setMenuAccelerator(fieldMenuItems.getRemoveItem(), ActionIds.MAIN_MENU_DOCUMENT_REMOVE_FIELD);
        }
        else if (query.hasRemoveMultiple()) {
            documentMenuItems.getDeleteItem().setText("Delete Se&lected Items");
            ShortcutUtils.setMenuAccelerator(documentMenuItems.getDeleteItem(), ActionIds.MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS);
            documentMenuItems.getDeleteItem().setEnabled(localSelected);
        }
        else {
            ShortcutUtils.setMenuAccelerator(documentMenuItems.getDeleteItem(), ActionIds.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT);
            documentMenuItems.getDeleteItem().setEnabled(false);

            ShortcutUtils.setMenuAccelerator(fieldMenuItems.getRemoveItem(), ActionIds.MAIN_MENU_DOCUMENT_REMOVE_FIELD);
        }
        // Editing needs both the flag and localSelected, while viewing JSON depends only on the
        // flag.
        documentMenuItems.getEditItem().setEnabled(query.hasEditJson() && localSelected);
        ShortcutUtils.setMenuAccelerator(documentMenuItems.getEditItem(), ActionIds.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT);
        documentMenuItems.getViewItem().setEnabled(query.hasViewJson());
        ShortcutUtils.setMenuAccelerator(documentMenuItems.getViewItem(), ActionIds.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT);

        // The add item is enabled from localSelected first so that updateAddFieldItem can disable
        // it afterwards when no add flag holds; swapping the two calls would re-enable it.
        WidgetUtils.setEnabled(fieldMenuItems.getAddItem(), localSelected);
        updateAddFieldItem(fieldMenuItems, query);
        updateRemoveFieldItem(fieldMenuItems, query, localSelected);
        WidgetUtils.setEnabled(fieldMenuItems.getRenameItem(), query.hasRenameKey() && localSelected);
        ShortcutUtils.setMenuAccelerator(fieldMenuItems.getRenameItem(), ActionIds.MAIN_MENU_DOCUMENT_RENAME_FIELD);
        updateEditValueItem(fieldMenuItems, query, localSelected);
    }

    /**
     * The label follows the flag that editValue dispatches on. When neither flag holds, only the
     * enabled state changes and the text from an earlier call stays.
     */
    private void updateEditValueItem(FieldMenuItems fieldMenuItems, FilterQuery query, boolean canUseLocal) {
        ShortcutUtils.setMenuAccelerator(fieldMenuItems.getEditValueItem(), ActionIds.MAIN_MENU_DOCUMENT_EDIT_VALUE);
        if (query.hasEditValue()) {
            WidgetUtils.setEnabled(fieldMenuItems.getEditValueItem(), canUseLocal);
            WidgetUtils.setText(fieldMenuItems.getEditValueItem(), "&Edit Value / Type...");
        } else if (query.hasAddNewValue()) {
            WidgetUtils.setEnabled(fieldMenuItems.getEditValueItem(), canUseLocal);
            WidgetUtils.setText(fieldMenuItems.getEditValueItem(), "Add N&ew Value...");
        } else
            WidgetUtils.setEnabled(fieldMenuItems.getEditValueItem(), false);
    }

    /**
     * Field removal wins over element removal. With neither flag the item is disabled and keeps
     * its previous text.
     */
    private void updateRemoveFieldItem(FieldMenuItems fieldMenuItems, FilterQuery query, boolean canUseLocal) {
        if (query.hasRemoveField()) {
            WidgetUtils.setEnabled(fieldMenuItems.getRemoveItem(), canUseLocal);
            WidgetUtils.setText(fieldMenuItems.getRemoveItem(), "Re&move Field");
        } else if (query.hasRemoveElement()) {
            WidgetUtils.setEnabled(fieldMenuItems.getRemoveItem(), canUseLocal);
            WidgetUtils.setText(fieldMenuItems.getRemoveItem(), "Re&move Element");
        } else
            WidgetUtils.setEnabled(fieldMenuItems.getRemoveItem(), false);
    }

    /**
     * The matching branches set only the text; they rely on the enabled state that updateMenuState
     * set just before this call.
     */
    private void updateAddFieldItem(FieldMenuItems fieldMenuItems, FilterQuery query) {
        ShortcutUtils.setMenuAccelerator(fieldMenuItems.getAddItem(), ActionIds.MAIN_MENU_DOCUMENT_ADD_FIELD);
        if (query.hasAddKey()) {
            WidgetUtils.setText(fieldMenuItems.getAddItem(), "&Add Field/Value...");
        } else if (query.hasAddElement()) {
            WidgetUtils.setText(fieldMenuItems.getAddItem(), "&Add Element...");
        } else if (query.hasAddColumn()) {
            WidgetUtils.setText(fieldMenuItems.getAddItem(), "&Add Field (Column)...");
        } else
            WidgetUtils.setEnabled(fieldMenuItems.getAddItem(), false);
    }
}

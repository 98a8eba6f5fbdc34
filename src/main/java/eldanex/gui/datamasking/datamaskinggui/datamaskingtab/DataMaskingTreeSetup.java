/*
 * Wires the masking tree's user input to an ActionCallback: a context menu rebuilt on demand,
 * keyboard shortcuts, and double-clicks. The menu and the shortcuts cover the same six actions
 * (edit, add child, add sibling, move up, move down, remove), and each asks the
 * MaskingTreeComposite whether its action is enabled, so menu items and keys follow one rule.
 * attachMenu must run before populateMenu, since populateMenu reads the menu that attachMenu puts
 * on the tree.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildFieldCommand;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddSiblingAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MaskTypeCommand;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveDownCommand;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveUpAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveMaskingCommand;
import t3.utils.gui.ContextMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.accel.ActionIds;
import t3.utils.accel.KeyListeners;
import t3.utils.accel.ShortcutTable;
import t3.utils.accel.ShortcutUtils;

/**
 * Utility class used to set up the tree used by the Data Masking Tab.
 */
public class DataMaskingTreeSetup {
    // Only static helpers; not meant to be instantiated directly.
    protected DataMaskingTreeSetup() {}
    
    /**
     * Attaches menu to tree menu.
     * 
     * @param callback  This is used to execute the actions executed by the menu.
     * @param composite  Represents the tree on which the menu is being attached.
     */
    protected static void attachMenu(final ActionCallback callback, final MaskingTreeComposite composite) {
         // The new menu starts empty and attachMenu adds no items itself; the listener registered
         // next is handed the callback and composite so it can fill the menu later.
         final Tree tree = composite.getViewer().getTree();
         tree.setMenu(new Menu(tree));
         tree.getMenu().addMenuListener(new TreeMenuShownListener(callback, composite));
    }

    /**
     * Used to populate the menu whenever it is shown.
     *
     * This is is being called by {@link TreeMenuShownListener}.
     *
     * @param callback  This is used to execute the actions executed by the menu.
     * @param composite  Represents the tree on which the menu is being attached.
     */
    static void populateMenu(final ActionCallback callback, final MaskingTreeComposite composite) {
        // Precondition: attachMenu has run; otherwise the tree has no menu, getMenu returns null
        // and menu.getItems() throws a NullPointerException.
        final Menu menu = composite.getViewer().getTree().getMenu();
        {
            // Disposes every item left from an earlier build before creating new ones, so repeated
            // calls do not pile up duplicate entries.
            final MenuItem[] items = menu.getItems();
            for( final MenuItem item : items ) {
                item.dispose();
            }
        }

        {
            // Set the 'edit...' item.
            final MenuItem item = new ContextMenuItem(menu, SWT.PUSH);
            // Each block follows one pattern: label, icon, the accelerator for its ActionIds entry
            // (the same id bound in bindAccelerators), a listener forwarding to the callback, and
            // an enabled state. Items appear in build order: Edit, Add child, Add sibling, Move
            // up, Move down, Remove.
            item.setText("Edit");
            item.setImage(IconRegistry2.getIcon(IconKey.Edit));
            ShortcutUtils.setMenuAccelerator(item, ActionIds.DATA_MASKING_EDIT_MASK);
            item.addSelectionListener(new EditMaskListener(callback));
            // The enabled state is read once, when the item is built, from the composite's current
            // selection; it is not updated afterwards.
            item.setEnabled(composite.isActionEnabled(MaskingAction.EDIT_MASKING));
        }

        {
            // Set the 'Add child' item.
            final MenuItem item = new ContextMenuItem(menu, SWT.PUSH);
            item.setText("Add child");
            item.setImage(IconRegistry2.getIcon(IconKey.AddChildMapping));
            ShortcutUtils.setMenuAccelerator(item, ActionIds.DATA_MASKING_ADD_CHILD);
            item.addSelectionListener(new SecondActionSelectionListener(callback));
            item.setEnabled(composite.isActionEnabled(MaskingAction.ADD_CHILD));
        }

        {
            // Set the 'Add sibling' item.
            final MenuItem item = new ContextMenuItem(menu, SWT.PUSH);
            item.setText("Add sibling");
            item.setImage(IconRegistry2.getIcon(IconKey.AddSiblingMapping));
            ShortcutUtils.setMenuAccelerator(item, ActionIds.DATA_MASKING_ADD_SIBLING);
            item.addSelectionListener(new AddSiblingListener(callback));
            item.setEnabled(composite.isActionEnabled(MaskingAction.ADD_SIBLING));
        }

        {
            // Set the 'move up' item.
            final MenuItem item = new ContextMenuItem(menu, SWT.PUSH);
            item.setText("Move up");
            item.setImage(IconRegistry2.getIcon(IconKey.MoveUp));
            ShortcutUtils.setMenuAccelerator(item, ActionIds.DATA_MASKING_MOVE_UP);
            item.addSelectionListener(new MoveUpListener(callback));
            item.setEnabled(composite.isActionEnabled(MaskingAction.MOVE_UP));
        }

        {
            // Set the 'move down' item.
            final MenuItem item = new ContextMenuItem(menu, SWT.PUSH);
            item.setText("Move down");
            item.setImage(IconRegistry2.getIcon(IconKey.MoveDown));
            ShortcutUtils.setMenuAccelerator(item, ActionIds.DATA_MASKING_MOVE_DOWN);
            item.addSelectionListener(new MoveDownListener(callback));
            item.setEnabled(composite.isActionEnabled(MaskingAction.MOVE_DOWN));
        }

        {
            // Set the 'Remove' item.
            final MenuItem item = new ContextMenuItem(menu, SWT.PUSH);
            item.setText("Remove");
            item.setImage(IconRegistry2.getIcon(IconKey.Delete));
            // Remove uses the general remove-item id rather than a data-masking one, matching the
            // key binding for removal below.
            ShortcutUtils.setMenuAccelerator(item, ActionIds.GENERAL_REMOVE_ITEM);
            item.addSelectionListener(new RemoveListener(callback));
            item.setEnabled(composite.isActionEnabled(MaskingAction.REMOVE_MASKING));
        }
    }

    /**
     * Binds shortcut keys to the field view tree.
     */
    static void bindAccelerators(final ActionCallback callback, final MaskingTreeComposite composite) {
        // One table holds every key binding for the tree; each binding pairs an ActionIds entry
        // with an enable check and what the callback runs.
        final ShortcutTable shortcuts = new ShortcutTable();

        // The enable checks are lambdas over the composite, so they read the selection whenever
        // the table calls them, not while the table is being built.
        shortcuts.bindingFor(ActionIds.DATA_MASKING_ADD_CHILD)
            .enabledWhen(() -> composite.isActionEnabled(MaskingAction.ADD_CHILD))
            .executes(() -> callback.invoke(AddChildFieldCommand.uuid));

        shortcuts.bindingFor(ActionIds.DATA_MASKING_ADD_SIBLING)
            .enabledWhen(() -> composite.isActionEnabled(MaskingAction.ADD_SIBLING))
            .executes(() -> callback.invoke(AddSiblingAction.actionId));

        shortcuts.bindingFor(ActionIds.DATA_MASKING_EDIT_MASK)
            .enabledWhen(() -> composite.isActionEnabled(MaskingAction.EDIT_MASKING))
            .executes(() -> callback.invoke(MaskTypeCommand.uuid));

        shortcuts.bindingFor(ActionIds.DATA_MASKING_MOVE_UP)
            .enabledWhen(() -> composite.isActionEnabled(MaskingAction.MOVE_UP))
            .executes(() -> callback.invoke(MoveUpAction.actionId));

        shortcuts.bindingFor(ActionIds.DATA_MASKING_MOVE_DOWN)
            .enabledWhen(() -> composite.isActionEnabled(MaskingAction.MOVE_DOWN))
            .executes(() -> callback.invoke(MoveDownCommand.uuid));

        // Remove, undo and redo use guardedBy instead of enabledWhen; the cast gives each lambda
        // its Predicate<Void> type, and the argument v is ignored.
        shortcuts.bindingFor(ActionIds.GENERAL_REMOVE_ITEM)
            .guardedBy((Predicate<Void>)v -> composite.isActionEnabled(MaskingAction.REMOVE_MASKING))
            .executes(() -> callback.invoke(RemoveMaskingCommand.uuid));

        // Undo and redo are bound here but have no item in the context menu; canUndo and canRedo
        // decide whether the keys act.
        shortcuts.bindingFor(ActionIds.GENERAL_UNDO)
           .guardedBy((Predicate<Void>)v -> callback.canUndo())
           .executes(callback::undo);

        shortcuts.bindingFor(ActionIds.GENERAL_REDO)
           .guardedBy((Predicate<Void>)v -> callback.canRedo())
           .executes(callback::redo);

        // The finished table is attached to the tree widget itself, not to the viewer or the
        // composite.
        KeyListeners.attach(composite.getViewer().getTree(), shortcuts);
    }
    
    /**
     * Double-clicks go to a DoubleClickListener that receives both the callback and the composite,
     * whereas the menu listeners receive only the callback.
     */
    public static void addDoubleClickHandler(final ActionCallback callback, final MaskingTreeComposite composite) {
        composite.getViewer().addDoubleClickListener(new DoubleClickListener(callback, composite));
    }
}

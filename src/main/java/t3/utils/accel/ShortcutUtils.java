package t3.utils.accel;

import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.properties.AppSettings;
import t3.utils.properties.ChangeListener;
import t3.utils.swt.WidgetUtils;
import t3.utils.gui.ContextMenuItem;

public class ShortcutUtils
{
    public static void setMenuAccelerator(final MenuItem menuItem, final ActionIds command)
    {
        if (WidgetUtils.isDisposed(menuItem))
        {
            return;
        }
        menuItem.setAccelerator(command.getFirstAccelerator());
    }

    /**
     * The first combination becomes the menu's displayed accelerator; the table handles only the
     * rest, so the first is not fired twice.
     */
    public static void bindAccelerator(final ContextMenuItem item, final ActionIds action, final ShortcutTable registry)
    {

        if (WidgetUtils.isDisposed(item))
        {
            return;
        }

        // displays the key in the context menu
        item.setAccelerator(action.getFirstAccelerator(), true);

        // actually handles the remaining key combinations
        registry.binding((keyCode, stateMask) -> {
            // skip(1) leaves out the first combination, which the menu accelerator already
            // handles.
            return action.getKeyCombinations().stream().skip(1).anyMatch(stroke -> stroke.matches(keyCode, stateMask));
        }).setCondition((Predicate) k -> !item.isDisposed() && item.isEnabled()).doRun(() -> item.notifyListeners(SWT.Selection, new Event()));

        // listen for keybinding changes in shortcutManager, otherwise the context menu would not always be up-to-date
        final ChangeListener changeListener = changedKeys -> WidgetUtils.runIfNotDisposed(item, () -> {
            // Redraws only when the shortcutManager setting is among the changed keys.
            if (changedKeys.contains("shortcutManager"))
            {
                item.setAccelerator(action.getFirstAccelerator(), true);
            }
        });
        AppSettings.getInstance().addChangeListener(changeListener);

        // Removes the settings listener when the item is disposed so the settings object does not
        // hold on to the disposed item.
        item.addDisposeListener(k -> {
            AppSettings.getInstance().removeChangeListener(changeListener);
        });
    }

    public static void setAccelerator(final MenuItem menuItem, final ActionIds command)
    {
        setMenuAccelerator(menuItem, command);
    }

    public static void bind(final MenuItem menuItem, final ActionIds command)
    {
        setMenuAccelerator(menuItem, command);
    }

    /** The menu shows the first combination; the application's table handles the others. */
    public static void bind(final ContextMenuItem item, final ActionIds action)
    {
        bindAccelerator(item, action, ShortcutRegistry.INSTANCE.getShortcutTable());
    }

    public static void bindShortcut(final ContextMenuItem item, final ActionIds action)
    {
        bind(item, action);
    }

    public static void setToolTipWithSuffix(final ToolItem toolItem, final String leading, final ActionIds action,
                                            final String trailing)
    {
        bindToolTip(toolItem, leading, action, trailing);
    }

    public static void formatToolTip(final ToolItem toolItem, final String leading, final ActionIds action,
                                     final String trailing)
    {
        if (WidgetUtils.isDisposed(toolItem))
        {
            return;
        }
        final String keyString = action.formatFirstKeyCombination();
        // The parenthesised key is added only when a combination exists, e.g. "Undo (Ctrl+Z)",
        // otherwise just "Undo".
        toolItem.setToolTipText(leading + (keyString.isEmpty() ? "" : " (" + keyString + ")") + trailing);
    }

    /**
     * Like {@link #formatToolTip(ToolItem, String, ActionIds, String)} but also updates the toolTip
     * when the keyCombination changes.
     */
    public static void bindToolTip(final ToolItem toolItem, final String leading, final ActionIds action,
                                   final String trailing)
    {
        if (WidgetUtils.isDisposed(toolItem))
        {
            return;
        }

        formatToolTip(toolItem, leading, action, trailing);

        final ChangeListener changeListener = changedKeys -> WidgetUtils.runIfNotDisposed(toolItem, () -> {
            if (changedKeys.contains("shortcutManager"))
            {
                formatToolTip(toolItem, leading, action, trailing);
            }
        });

        AppSettings.getInstance().addChangeListener(changeListener);

        toolItem.addDisposeListener(k -> {
            AppSettings.getInstance().removeChangeListener(changeListener);
        });

    }

    /**
     * Sets {@code leading} followed by the first key combination of {@code action}
     * as the tool tip text of {@code toolItem}, e.g. "[leading] (Ctrl+Z)",
     * and keeps it up to date when the key combination changes.
     */
    public static void setToolTip(final ToolItem toolItem, final String leading, final ActionIds action)
    {
        bindToolTip(toolItem, leading, action, "");
    }

    /**
     * Upper cases key codes of letters.
     */
    public static int normalizeKeyCode(final int keyCode)
    {
        // key codes above 0xFFFF (such as SWT special keys) are left unchanged
        if (keyCode > 0xFFFF)
        {
            return keyCode;
        }
        // only defined letter characters are upper-cased
        else if ((Character.isDefined(keyCode)) && Character.isLetter(keyCode))
        {
            return Character.toUpperCase(keyCode);
        }
        else
        {
            return keyCode;
        }
    }

    public static KeyMatcher plainKeyMatcher()
    {
        // Accepts only keys pressed without any modifier.
        return (k, s) -> s == 0 && WidgetUtils.isPlainKey(k);
    }

    public static boolean modifiersMatch(final int a, final int b)
    {
        // Compares modifier bits only; other state bits such as mouse buttons are ignored.
        return (a & SWT.MODIFIER_MASK) == (b & SWT.MODIFIER_MASK);
    }
}

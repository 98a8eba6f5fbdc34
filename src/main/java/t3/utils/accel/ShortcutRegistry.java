/*
 * Enum singleton holding the shared ShortcutTable that ShortcutUtils.bind(ContextMenuItem,
 * ActionIds) registers into.
 */
package t3.utils.accel;

public enum ShortcutRegistry
{

    INSTANCE(new ShortcutTable());

    private final ShortcutTable shortcutTable;

    ShortcutRegistry(final ShortcutTable shortcutTable)
    {
        this.shortcutTable = shortcutTable;
    }

    public ShortcutTable getShortcutTable()
    {
        return shortcutTable;
    }
}

/*
 * Matches a keystroke against any key combination of a command.
 */
package t3.utils.accel;

class KeyCombinationMatcher implements KeyMatcher
{
    private final ActionIds command;

    KeyCombinationMatcher(final ActionIds command)
    {
        this.command = command;
    }

    @Override
    public boolean matches(final int code, final int stateMask)
    {
        // The command's combinations are read again on every call, so a change to them takes
        // effect without rebinding.
        return command
                .getKeyCombinations()
                .stream()
                .anyMatch(k -> k.matches(code, stateMask));
    }

    @Override
    public String toString()
    {
        return command.name() + " (" + command.formatKeyCombinations() + ")";
    }
}

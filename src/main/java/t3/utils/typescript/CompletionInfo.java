/*
 * Holds a completion result: three final flags describing the completion context and the list of
 * entries. Values are set once in the constructor and only read back. The entries list is stored
 * as the given reference.
 */
package t3.utils.typescript;

import java.util.List;

public class CompletionInfo
{
    private final boolean globalCompletion;
    private final boolean memberCompletion;
    private final boolean newIdentifierLocation;
    private final List entries;

    public CompletionInfo(boolean globalCompletion, boolean memberCompletion, boolean newIdentifierLocation, List entries)
    {
        this.globalCompletion = globalCompletion;
        this.memberCompletion = memberCompletion;
        this.newIdentifierLocation = newIdentifierLocation;
        this.entries = entries;
    }

    public boolean isGlobalCompletion()
    {
        return globalCompletion;
    }

    public boolean isMemberCompletion()
    {
        return memberCompletion;
    }

    public boolean isNewIdentifierLocation()
    {
        return newIdentifierLocation;
    }

    /**
     * The raw list is returned as List<CompletionEntry> without a check, so an element of another
     * type fails only when it is read.
     */
    public List<CompletionEntry> getEntries()
    {
        return entries;
    }

    @Override
    public String toString()
    {
        return "CompletionInfo{" +
               "globalCompletion=" + globalCompletion +
               ", memberCompletion=" + memberCompletion +
               ", newIdentifierLocation=" + newIdentifierLocation +
               ", entries=" + entries +
               '}';
    }
}

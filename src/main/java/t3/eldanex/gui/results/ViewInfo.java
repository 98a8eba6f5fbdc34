package t3.eldanex.gui.results;

/**
 * What a list of saved items shows now, for the toolbar above it: whether something (a folder)
 * is selected, whether there are entries, and whether the list is read-only or locked.
 */
public class ViewInfo {
    public boolean hasSelection;
    public boolean folderSelected;
    public boolean hasEntries;
    public boolean readOnly;
    public boolean locked;
}

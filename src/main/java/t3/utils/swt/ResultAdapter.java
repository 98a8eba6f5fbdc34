package t3.utils.swt;

/**
 * Produces the title and tooltip of a result tab from what the tab is given, for tabs whose
 * title shows more than their name (a count, a state).
 */
interface ResultAdapter {

    /** The title to show for the text; forToolTip is true when the text is the tab's tooltip. */
    String format(TabItemWrapper item, String text, boolean forToolTip);

    String tooltip(TabItemWrapper item);
}

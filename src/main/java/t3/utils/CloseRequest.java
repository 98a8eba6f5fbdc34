package t3.utils;

/**
 * Closing one or several tabs: what the closing code asks the tabs, and what they answer. A tab
 * with unsaved changes asks the user; "discard all" answers the same for the following tabs,
 * cancelling or vetoing keeps the tabs open.
 */
public class CloseRequest
{
	/** The user cancelled; nothing is closed. */
	public boolean cancelled;

	/** The tab refuses to close. */
	public boolean vetoed;

	/** The user chose to discard the changes of this and all following tabs. */
	public boolean discardAll;

	/** Whether the prompt offers "discard all". */
	public boolean showDiscardAll;

	/** Several tabs are closed together. */
	public boolean multiple;

	/** Same as {@link #multiple}, as the script tabs name it. */
	public boolean multipleTabs;

	/** The number of tabs closed together. */
	public int count;

	/** Same as {@link #count}, as the script tabs name it. */
	public int tabCount;

	/** A title for the prompt instead of the default one. */
	public String message;

	/** Same as {@link #message}, as the script tabs name it. */
	public String customLabel;
}

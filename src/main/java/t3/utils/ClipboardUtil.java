package t3.utils;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * The system clipboard. All methods must run on the UI thread, which owns the clipboard; each
 * call opens and disposes its own clipboard handle.
 */
public final class ClipboardUtil
{
	private ClipboardUtil()
	{
	}

	/**
	 * Puts the same content in several formats, e.g. RTF, HTML and text, so the pasting program
	 * takes the richest it supports.
	 */
	public static void copy(Object[] data, Transfer[] transfers)
	{
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		try
		{
			clipboard.setContents(data, transfers);
		}
		finally
		{
			clipboard.dispose();
		}
	}

	/** Puts plain text on the clipboard; null or empty text leaves it unchanged. */
	public static void copyText(String text)
	{
		if (text != null && !text.isEmpty())
		{
			copy(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
		}
	}

	/** Same as {@link #copyText(String)}. */
	public static void copy(String text)
	{
		copyText(text);
	}

	/** Same as {@link #copyText(String)}. */
	public static void copyToClipboard(String text)
	{
		copyText(text);
	}

	/**
	 * @return the text on the clipboard, or null when it holds none.
	 */
	public static String getText()
	{
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		try
		{
			return (String) clipboard.getContents(TextTransfer.getInstance());
		}
		finally
		{
			clipboard.dispose();
		}
	}

	/** Same as {@link #getText()}. */
	public static Object getContents()
	{
		return getText();
	}
}

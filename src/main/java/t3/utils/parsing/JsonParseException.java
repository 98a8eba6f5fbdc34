package t3.utils.parsing;

/**
 * JSON text that cannot be parsed, with the position of the error so editors can select it.
 * Position, line and column refer to the text that was parsed; line and column count from 1.
 */
public class JsonParseException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final int position;
	private final String text;

	public JsonParseException(String message, int position)
	{
		this(message, position, null);
	}

	/**
	 * @param text the parsed text, from which line and column are worked out
	 */
	public JsonParseException(String message, int position, String text)
	{
		super(message);
		this.position = position;
		this.text = text;
	}

	/** The offset of the error in the text, from 0. */
	public int getPosition()
	{
		return position;
	}

	/** Same as {@link #getPosition()}. */
	public int getOffset()
	{
		return position;
	}

	/** The line of the error; 1 when the text is not known. */
	public int getLine()
	{
		if (text == null)
		{
			return 1;
		}
		int line = 1;
		for (int i = 0; i < Math.min(position, text.length()); i++)
		{
			if (text.charAt(i) == '\n')
			{
				line++;
			}
		}
		return line;
	}

	/** The column of the error within its line. */
	public int getColumn()
	{
		if (text == null)
		{
			return position + 1;
		}
		int lineStart = text.lastIndexOf('\n', Math.min(position, text.length()) - 1) + 1;
		return position - lineStart + 1;
	}
}

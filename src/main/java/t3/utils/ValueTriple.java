package t3.utils;

/**
 * Three values passed together, such as a connection with a database and collection name.
 */
public class ValueTriple
{
	public final Object first;
	public final Object second;
	public final Object third;

	public ValueTriple(Object first, Object second, Object third)
	{
		this.first = first;
		this.second = second;
		this.third = third;
	}
}

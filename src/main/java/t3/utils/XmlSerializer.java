package t3.utils;

/**
 * Turns small values (maps of strings) into XML text for string stores and back.
 */
public final class XmlSerializer
{
	private XmlSerializer()
	{
	}

	public static String toXML(Object value)
	{
		return XStreamProvider.get().toXML(value);
	}

	public static Object fromXML(String xml)
	{
		return XStreamProvider.get().fromXML(xml);
	}
}

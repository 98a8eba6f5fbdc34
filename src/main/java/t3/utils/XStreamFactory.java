package t3.utils;

import com.thoughtworks.xstream.XStream;

/**
 * Same as {@link XStreamSupport#createXStream()}, for the stores that create their own instance.
 */
public final class XStreamFactory
{
	private XStreamFactory()
	{
	}

	public static XStream create()
	{
		return XStreamSupport.createXStream();
	}
}

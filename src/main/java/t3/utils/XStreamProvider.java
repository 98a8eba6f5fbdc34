package t3.utils;

import com.thoughtworks.xstream.XStream;

/**
 * XStream instances for stored files: a new one, or one shared instance; XStream is thread safe
 * once configured, so the shared one serves all callers that add no configuration.
 */
public final class XStreamProvider
{
	private static final XStream SHARED = XStreamSupport.createXStream();

	private XStreamProvider()
	{
	}

	public static XStream create()
	{
		return XStreamSupport.createXStream();
	}

	public static XStream get()
	{
		return SHARED;
	}
}

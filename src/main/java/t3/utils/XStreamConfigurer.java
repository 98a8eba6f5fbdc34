package t3.utils;

import com.thoughtworks.xstream.XStream;

/**
 * Prepares an XStream for reading the settings file: elements of classes this version does not
 * know (written by a newer version) are skipped instead of failing the whole file.
 */
public final class XStreamConfigurer
{
	private XStreamConfigurer()
	{
	}

	public static void configure(XStream xstream)
	{
		xstream.ignoreUnknownElements();
	}
}

package t3.utils;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

/**
 * XStream instances for the application's stored files. XStream refuses to read types it was not
 * told about, so each instance allows exactly the types these files hold: primitives, strings,
 * dates, arrays (the incremental registry stores byte[] values), collections and the
 * application's own classes.
 */
public final class XStreamSupport
{
	private static final String[] ALLOWED_TYPES = {
			"java.lang.**", "java.util.**", "java.time.**", "java.math.**", "java.net.URI", "java.io.File",
			"org.bson.**", "t3.**", "app.**", "eldanex.**", "db.**", "dbtool.**", "analysis.**",
			"capture.**", "comparison.**", "sync.**" };

	private XStreamSupport()
	{
	}

	public static XStream createXStream()
	{
		XStream xstream = new XStream();
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypesByWildcard(ALLOWED_TYPES);
		return xstream;
	}

	public static String toXml(Object value)
	{
		return createXStream().toXML(value);
	}
}

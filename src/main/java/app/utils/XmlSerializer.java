package app.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import com.thoughtworks.xstream.XStream;

import t3.utils.XStreamFactory;

/**
 * One shared XStream for the files written as XML (the schema analysis result model): each
 * model registers its aliases and converters once through {@link #configure(Consumer)}.
 */
public final class XmlSerializer {

	private static final XStream XSTREAM = XStreamFactory.create();

	static {
		// Maps read back keep the order written in (a schema's fields in the order first met).
		XSTREAM.addDefaultImplementation(LinkedHashMap.class, Map.class);
	}

	private XmlSerializer() {
	}

	public static synchronized void configure(Consumer<XStream> configuration) {
		configuration.accept(XSTREAM);
	}

	public static synchronized void toXML(Object value, OutputStream out) {
		XSTREAM.toXML(value, out);
	}

	public static synchronized Object fromXML(InputStream in) {
		return XSTREAM.fromXML(in);
	}
}

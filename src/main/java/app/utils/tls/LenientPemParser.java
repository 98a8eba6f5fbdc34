/*
 * Parses PEM objects like its parent but skips any object whose read fails as unrecognised and
 * moves on to the next; every other IOException still propagates.
 */
package app.utils.tls;

import java.io.IOException;
import java.io.Reader;

import org.bouncycastle.openssl.PEMParser;

public class LenientPemParser extends PEMParser {
	public LenientPemParser(Reader reader) {
		super(reader);
	}
	
	@Override
	public Object readObject() throws IOException {
		while (true) {
			try {
				return super.readObject();
			} catch (IOException e) {
				// skip objects the parser does not recognise
				if (e.getMessage().startsWith("unrecognised object: ")) {
					continue;
				}
				throw e;
			}
		}
	}
}

/*
 * One operation: closing the session, which may fail with an IOException.
 */
package t3.utils.shell;

import java.io.IOException;

public interface ShellSession {

    void close() throws IOException;
}

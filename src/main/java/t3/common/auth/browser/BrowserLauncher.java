/*
 * Opens a URI with the system's default handler through SWT's Program.launch.
 */
package t3.common.auth.browser;

import org.eclipse.swt.program.Program;

class BrowserLauncher {
  void open(String uri) {
    Program.launch(uri);
  }
}

/*
 * Composite that only keeps a reference to its IntelliShellPanel, adding no widgets or layout of
 * its own.
 */
package t3.eldanex.gui.intellishell2;

import org.eclipse.swt.widgets.Composite;

public class ConnSourceComposite extends Composite {

    final IntelliShellPanel owner;

    public ConnSourceComposite(final IntelliShellPanel contentHost,
                               final Composite parent,
                               final int style) {
        super(parent, style);

        this.owner = contentHost;
    }
}

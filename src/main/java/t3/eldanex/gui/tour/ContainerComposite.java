/*
 * A plain SWT composite subtype with a package-private constructor and no added behaviour.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.widgets.Composite;

public class ContainerComposite extends Composite {
	ContainerComposite(Composite parent, int style) {
		super(parent, style);
	}
}

package t3.utils.gui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * One entry of a {@link BulletList}: it builds the control shown after the bullet mark.
 */
public abstract class Bullet {

    /** Builds the entry's content into the row the list made for it. */
    protected abstract Control createContent(Composite parent);
}

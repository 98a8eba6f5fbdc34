package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.TextLabel;

/**
 * Shows a collection's name in a form: looks like a label, but the name can be selected and
 * copied.
 */
public class CollectionText extends TextLabel {

    public CollectionText(Composite parent, int style) {
        super(parent, style);
    }
}

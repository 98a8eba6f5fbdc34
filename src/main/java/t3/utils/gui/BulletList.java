package t3.utils.gui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.LayoutBuilder;

/**
 * Lists entries under each other, each after a bullet mark, the way a dialog lists causes or
 * steps.
 */
public final class BulletList {

    private static final String BULLET = "\u2022";

    private BulletList() {
    }

    /** Adds one row per entry to the parent, which must have a grid layout. */
    public static Composite addItems(Composite parent, List<? extends Bullet> items) {
        Composite list = new Composite(parent, SWT.NONE);
        list.setLayout(LayoutBuilder.create().setColumns(2).setMargins(10, 0).build());
        list.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        for (Bullet item : items) {
            Label mark = new Label(list, SWT.NONE);
            mark.setText(BULLET);
            mark.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
            item.createContent(list);
        }
        return list;
    }
}

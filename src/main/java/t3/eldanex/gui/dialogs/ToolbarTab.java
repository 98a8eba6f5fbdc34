/*
 * Builds a fixed-height section header holding a single toolbar button. Both a click on the header
 * area and a press of the button run the same runnable. The image and tooltip are applied to the
 * button, and the tooltip to the header as well.
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.WidgetFactory2;

public class ToolbarTab extends SectionHeader {

    final ToolItem actionItem;

    public ToolbarTab(Composite composite, Image image, String s, Runnable runnable) {
        // The highlight supplier always returns false, so hover colouring applies unless the tab
        // is force-highlighted.
        super(composite, () -> false, 0);

        setLayoutData(GridDataBuilder.fillDefaults()
            .grab(true, false)
            .hint(-1, 36).build());

        // This listener covers clicks on the header outside the toolbar; clicks on the button go
        // through actionItem's selection listener instead.
        addMouseListener(new RunnableMouseAdapter(this, runnable));

        ToolBar bar = (ToolBar) WidgetFactory2.DEFAULT.createToolBar(this);
        bar.setLayoutData(GridDataBuilder.create()
            .grab(true, true)
            .align(SWT.CENTER, SWT.CENTER)
            .build());
        bar.setCursor(cursor);
        bar.addMouseTrackListener(createMouseTrackAdapter());

        actionItem = new ToolItem(bar, SWT.PUSH);
        actionItem.addSelectionListener(new RunnableSelectionAdapter(this, runnable));

        // These calls come after actionItem is assigned, because both setters write to it.
        setImage(image);
        setToolTipText(s);
    }


    public void setImage(Image image) {
        actionItem.setImage(image);
    }


    @Override
    public void setToolTipText(String s) {
        super.setToolTipText(s);

        // Setting the tooltip on both the header and the item makes it appear wherever the pointer
        // rests on the tab.
        actionItem.setToolTipText(s);
    }
}

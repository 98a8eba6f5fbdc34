/*
 * Builds a vertical sidebar tab: a header whose single label draws its text rotated by -90
 * degrees. Clicks run the supplied action through TabClickListener, and hover colouring comes from
 * the shared mouse-track adapter. The supplier is passed on as the header's highlight source.
 */
package t3.eldanex.gui.dialogs;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.FontCache;
import t3.utils.gui.UpdateCallback;
import t3.utils.gui.FontKey;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

public class SidebarTab extends SectionHeader {

    public SidebarTab(Composite composite, String s, Supplier supplier, Runnable runnable) {
        super(composite, supplier, SWT.NONE);

        setLayoutData(GridDataBuilder.fillDefaults()
            .grab(true, false).build());

        // Label text is drawn rotated to run vertically
        UpdateCallback label = new UpdateCallback(this, s, -90.0F);
        label.setFont(FontCache.getFont(FontKey.SIDEBAR_TAB_FONT,
            WidgetUtils.getDisplay()));
        label.setLayout(LayoutBuilder.create().build());

        // Once the text is rotated, its width becomes the tab's height. The hint is the measured
        // text width plus 20; for example, text 70 px wide gives a 90 px tall label. The GC is
        // only needed to measure the text and is disposed straight after.
        GC gc = new GC(label);
        label.setLayoutData(GridDataBuilder.fillDefaults()
            .grab(true, false)
            .hint(-1, gc.textExtent(s).x + 20).build());
        gc.dispose();

        label.addMouseListener(new TabClickListener(this, runnable));
        label.setCursor(cursor);
        label.addMouseTrackListener(createMouseTrackAdapter());

    }
}

/*
 * Rebuilds a row of breadcrumb links, with an icon label between each neighbouring pair, every
 * time a new segment list is set. The old children are disposed, the grid is resized for the new
 * count, and each item is wrapped in a ByteLengthWeigher whose link control takes a grid cell.
 */
package t3.utils.gui;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

public final class BreadcrumbBar extends Composite {
   /**
    * Holds a copy of the list most recently passed to setSegments.
    */
   private final ArrayList segments = new ArrayList();

   public BreadcrumbBar(Composite parent, int style) {
      super(parent, style);
   }

   public void setSegments(List items, Consumer onNavigate) {
      this.segments.clear();
      this.segments.addAll(items);
      // Disposes every child left from the previous call before the new ones are built.
      for (Control child : Lists.newArrayList(this.getChildren())) {
         child.dispose();
      }

      // Links and separators alternate, so n items need 2n-1 columns; for example, 3 items give 5
      // columns.
      this.setLayout(LayoutBuilder.create().setColumns(items.size() * 2 - 1).setEqualWidth(false).setSpacing(5, 8).setMargins(5, 0).build());

      for(int i = 0; i < items.size(); ++i) {
         BreadcrumbItem item = (BreadcrumbItem)items.get(i);
         ByteLengthWeigher segment = new ByteLengthWeigher(this, item, onNavigate);
         // 16384 and 16777216 are SWT.LEFT and SWT.CENTER.
         segment.link.setLayoutData(GridDataBuilder.create().setAlignment(16384, 16777216).setGrabExcessSpace(false, false).build());
         // Adds a separator after every item except the last one.
         if (i + 1 < items.size()) {
            Label separator = new Label(this, 0);
            separator.setImage(IconRegistry2.getIcon(IconKey.BreadcrumbSeparator));
            separator.setLayoutData(GridDataBuilder.create().setAlignment(16777216, 16777216).setGrabExcessSpace(false, false).build());
         }
      }

      this.layout(true);
   }
}

/*
 * Static helpers for SWT menus. populateMenu adds a builder's groups of entries, skipping empty
 * groups and putting a separator between the others. The other helpers dispose every item, or
 * append a separator unless the last item already is one.
 */
package app.eldanex.gui;

import com.google.common.base.Predicates;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class MenuUtil {
   public static void clearMenuItems(Menu menu) {
      for (MenuItem item : menu.getItems()) {
         item.dispose();
      }
   }

   public static void populateMenu(Menu menu, MenuBuilder builder) {
      addSections(menu, builder.groups);
   }

   private static void addSections(Menu menu, List<? extends List> sections) {
      List nonEmptySections = (List)sections.stream().filter(Predicates.not(List::isEmpty)).collect(Collectors.toList());

      for(int i = 0; i < nonEmptySections.size(); ++i) {
         if (i > 0) {
            // Style 2 is SWT.SEPARATOR. A separator goes before each non-empty group except the
            // first, e.g. groups [a], [], [b, c] give a, separator, b, c.
            new MenuItem(menu, 2);
         }

         Iterator entries = ((List)nonEmptySections.get(i)).iterator();

         while(entries.hasNext()) {
            MenuEntry2 item = (MenuEntry2)entries.next();
            item.addTo(menu);
         }
      }

   }

   public static void addSeparatorIfMissing(Menu menu) {
      // An empty menu gets no separator, so a menu never starts with one added here.
      if (menu.getItemCount() != 0) {
         MenuItem lastItem = menu.getItem(menu.getItemCount() - 1);
         if ((lastItem.getStyle() & 2) == 0) {
            new MenuItem(menu, 2);
         }
      }
   }
}

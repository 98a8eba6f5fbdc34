/*
 * Sized iterable over an ArrayList; size and iterator come straight from the list, so later
 * changes to the list show through.
 */
package app.utils.uuid.bson;

import java.util.ArrayList;
import java.util.Iterator;

class ListView implements SizedIterable {
    final ArrayList items;
    final ListWrapperFactory factory;

    ListView(ListWrapperFactory factory, ArrayList items) {
        this.factory = factory;
        this.items = items;
    }

    @Override
    public int getSize() {
        return this.items.size();
    }

    @Override
    public Iterator iterator() {
        return this.items.iterator();
    }
}

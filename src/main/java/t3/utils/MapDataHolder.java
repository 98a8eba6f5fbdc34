/*
 * An XStream DataHolder over a private HashMap: put replaces a key's earlier value, and get
 * returns null for absent keys.
 */
package t3.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapDataHolder
implements com.thoughtworks.xstream.converters.DataHolder {

    private final Map values = new HashMap();

    public Object get(Object key) {
        return values.get(key);
    }

    public void put(Object key, Object value) {
        values.put(key, value);
    }

    public Iterator keys() {
        return values.keySet().iterator();
    }
}

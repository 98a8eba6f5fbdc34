/*
 * Maps script ids to script text in a WeakHashMap, so an entry can vanish once its key string is
 * no longer referenced elsewhere; get may then return null even after put.
 */
package t3.utils.typescript;

import java.util.Map;
import java.util.WeakHashMap;

class ScriptStringCache
{
    private final Map map = new WeakHashMap();

    public ScriptStringCache() { }

    public boolean contains(String uuid)
    {
        return map.containsKey(uuid);
    }

    public String get(String uuid)
    {
        return (String) map.get(uuid);
    }

    public void put(String uuid, String script)
    {
        map.put(uuid, script);
    }

    public void remove(String uuid)
    {
        map.remove(uuid);
    }
}

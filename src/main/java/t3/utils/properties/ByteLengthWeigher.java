package t3.utils.properties;

import com.google.common.cache.Weigher;

/**
 * Weighs a cached property by the length of its key and value, so a cache limit bounds the
 * memory the strings take.
 */
class ByteLengthWeigher implements Weigher<Object, Object> {
    @Override
    public int weigh(Object key, Object value) {
        return String.valueOf(key).length() + String.valueOf(value).length();
    }
}

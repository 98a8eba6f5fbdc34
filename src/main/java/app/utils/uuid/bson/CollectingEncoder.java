package app.utils.uuid.bson;

import com.mongodb.DefaultDBEncoder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.BSONObject;

/**
 * Informs the caller about special values. This records every encoded
 * {@link Equivalent} value so that the caller of {@link #encode} can query for them.
 */
public class CollectingEncoder extends DefaultDBEncoder {

    /**
     * Random per class load, so this field name cannot collide with a real document key.
     */
    private static final String marker = UUID.randomUUID().toString();

    /**
     * Null until encode runs; putSpecial relies on encode having created the list first.
     */
    public List specials = null;

    @Override
    protected boolean putSpecial(String name, Object o) {
        // Flag the awareness of special type by putting a number at this place instead of whatever
        // that's not a primitive.
        if (o instanceof Equivalent) {
            // Writes the special's index in the list, so byte-equal outputs also pair their
            // specials by position.
            super.putNumber(name, specials.size());
            specials.add((Equivalent) o);
            return true;

        } else {
            return super.putSpecial(name, o);
        }
    }

    @Override
    public byte[] encode(BSONObject o) {
        // Reset caches
        specials = new ArrayList();
        return super.encode(o);
    }
}

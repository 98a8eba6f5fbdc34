/*
 * Wraps an ArrayList in a ListView; other objects fail the cast.
 */
package app.utils.uuid.bson;

import java.util.ArrayList;

public class ListWrapperFactory implements WrapperFactory {

    @Override
    public SizedIterable create(Object object) {
        return new ListView(this, (ArrayList) object);
    }
}

/*
 * Wraps a Document in a DocumentView; any other object fails the cast.
 */
package app.utils.uuid.bson;

import org.bson.Document;

public class DocumentWrapperFactory implements WrapperFactory {

    @Override
    public SizedIterable create(Object object) {
        return new DocumentView(this, (Document) object);
    }
}

/*
 * Base for converters that turn captured update information and the matched pre-images into change
 * records, holding the shared CaptureContext and the masking rule for captured values.
 */
package app.mongo.update;

import java.util.List;

import org.bson.Document;

import app.capture.CaptureContext;
import t3.utils.MaskedValue;

//@formatter:off
public abstract
class UpdateConverter {
    //@formatter:on
    protected final CaptureContext context;


    public
    UpdateConverter(final CaptureContext context) {
        this.context = context;
    }

    public abstract
    List convert(final List<Document> preImages);

    // Masked values are recorded as null
    protected
    Object sanitize(final Object value) {
        return value instanceof MaskedValue ? null : value;
    }
}

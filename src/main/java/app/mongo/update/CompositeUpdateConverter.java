/*
 * Handles an update that mixes $set, $unset and $rename by running the matching single-operator
 * converter for each operator present over the same pre-images, then concatenating their records.
 * Operators are applied in the fixed order $set, $unset, $rename, so one pre-image can yield up to
 * three records, grouped by operator rather than by document. Other operators in the projection
 * are ignored.
 */
package app.mongo.update;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.capture.CaptureContext;

//@formatter:off
public
class CompositeUpdateConverter extends UpdateConverter {
    //@formatter:on


    public
    CompositeUpdateConverter(final CaptureContext context) {
        super(context);
    }

    public
    List convert(final List<Document> preImages) {
        final Document projection = context.getProjection()
                                           .orElseThrow(() -> new RuntimeException("Missing Update document"));

        final List result = new ArrayList<>();
        // Each operator present in the update is converted separately over the same preImages
        if (projection.containsKey("$set")) {
            // SetConverter also needs the context's ordered flag and throws without it.
            final SetConverter setConverter = new SetConverter(context);
            final List converted = setConverter.convert(preImages);
            result.addAll(converted);

        }
        if (projection.containsKey("$unset")) {
            final UnsetConverter unsetConverter = new UnsetConverter(context);
            final List converted = unsetConverter.convert(preImages);
            result.addAll(converted);
        }
        if (projection.containsKey("$rename")) {
            final RenameConverter renameConverter = new RenameConverter(context);
            final List converted = renameConverter.convert(preImages);
            result.addAll(converted);
        }

        return result;
    }
}

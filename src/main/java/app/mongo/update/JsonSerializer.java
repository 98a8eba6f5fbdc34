/*
 * Turns each pre-image into a DeletionData record that holds the whole document as shell-mode JSON
 * bytes. Each record is keyed by the string form of the document's _id and stamped with the
 * context's action id and timestamp. No update operator is read; the output is a full snapshot,
 * with one record per pre-image.
 */
package app.mongo.update;

import com.mongodb.MongoClientSettings;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.codecs.BsonTypeClassMap;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import app.capture.CaptureContext;
import app.capture.NanoTimeId;
import app.changelog.ChangeData;
import app.changelog.deletion.DeletionData;

//@formatter:off
/**
 * Serializes each pre-image as shell mode json into a deletion record
 *
 */
public
class JsonSerializer extends UpdateConverter {
    //@formatter:on


    public
    JsonSerializer(final CaptureContext context) {
        super(context);
    }

    @Override
    public
    List convert(final List<Document> preImages) {
        // The codec uses the driver's default registry and class map, so values of any type
        // registered there can be written to JSON.
        final CodecRegistry defaultCodecRegistry = MongoClientSettings.getDefaultCodecRegistry();
        final BsonTypeClassMap bsonTypeClassMap = new BsonTypeClassMap();
        final DocumentCodec codec = new DocumentCodec(defaultCodecRegistry, bsonTypeClassMap);
        final JsonWriterSettings settings = JsonWriterSettings.builder()
                                                              .outputMode(JsonMode.SHELL)
                                                              .build();

        final NanoTimeId actionId = context.getActionId();

        final LocalDateTime timestampMetric = context.getTimestamp();

        final List<DeletionData> deleteOps = new ArrayList<>();
        for (Document preImage : preImages) {
            // A pre-image without _id makes get return null, and toString then throws
            // NullPointerException.
            final String key = preImage.get("_id").toString();
            final byte[] bytes = ChangeData.toBytes(preImage.toJson(settings, codec));
            final DeletionData deletionData = new DeletionData(actionId, key, timestampMetric, bytes);
            deleteOps.add(deletionData);
        }
        return deleteOps;
    }
}

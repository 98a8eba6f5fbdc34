/*
 * Converts a BSON Binary into a constructor call that rebuilds it from a byte list and a named
 * subtype constant. The import is registered through the owner, and for unrecognised subtypes a
 * trailing comment is registered too.
 */
package t3.utils.f.mongo;

import java.io.StringWriter;

import org.bson.BsonBinarySubType;
import org.bson.types.Binary;

import t3.utils.BinaryTypeNames;
import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class BinarySerializer extends BaseValueSerializer
{

    final MongoSerializer owner;

    BinarySerializer(MongoSerializer owner) {
        this.owner = owner;
    }

    /**
     * @see BaseValueSerializer#write(Object, StringBuilder, FormatOptions)
     */
    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        Binary value = (Binary) item;

        owner.addImport("Binary");
        StringWriter writer = new StringWriter();

        byte[] data = value.getData();
        // Bytes become lowercase two-digit hex, comma separated, with one space of padding on each
        // side. Bytes 1 and -1 give " 0x01, 0xff ", while empty data yields "new Buffer([])" with
        // no padding.
        if(data.length > 0) writer.write(" ");
        for(int i = 0; i < data.length; i++) {
            if(i > 0) writer.write(", ");
            writer.write(String.format("0x%02x", data[i]));
        }
        if(data.length > 0) writer.write(" ");

        String subType;
        byte type = value.getType();

        if(type == BsonBinarySubType.BINARY.getValue())
            subType = "SUBTYPE_DEFAULT";
        else if(type == BsonBinarySubType.FUNCTION.getValue())
            subType = "SUBTYPE_FUNCTION";
        else if(type == BsonBinarySubType.OLD_BINARY.getValue())
            subType = "SUBTYPE_BYTE_ARRAY";
        else if(type == BsonBinarySubType.UUID_LEGACY.getValue())
            subType = "SUBTYPE_UUID_OLD";
        else if(type == BsonBinarySubType.UUID_STANDARD.getValue())
            subType = "SUBTYPE_UUID";
        else if(type == BsonBinarySubType.MD5.getValue())
            subType = "SUBTYPE_MD5";
        else if(type == BsonBinarySubType.USER_DEFINED.getValue())
            subType = "SUBTYPE_USER_DEFINED";
        else {
            // Any subtype byte not matched above is still emitted as the user-defined constant.
            // The owner also receives a comment holding the name BinaryTypeNames gives that byte,
            // so the output records which subtype it really was.
            subType = "SUBTYPE_USER_DEFINED";
            owner.addComment(" // " + BinaryTypeNames.nameOf(type));
        }

        append(buff, "new Binary(new Buffer([" + writer.toString() + "]), Binary." + subType + ")");
    }

}

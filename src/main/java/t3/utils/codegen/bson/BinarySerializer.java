package t3.utils.codegen.bson;

import org.bson.BsonBinarySubType;
import org.bson.types.Binary;

import t3.utils.BinaryTypeNames;
import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

/**
 * Writes binary data as a BsonBinaryData of a byte array literal and its subtype; a subtype the
 * driver has no name for is written as user defined with a comment naming it.
 */
class BinarySerializer extends BaseValueSerializer
{
	final BsonSerializer generator;

	BinarySerializer(BsonSerializer generator)
	{
		this.generator = generator;
	}

	@Override
	public void write(Object value, StringBuilder buffer, FormatOptions options)
	{
		Binary binary = (Binary) value;
		StringBuilder bytes = new StringBuilder();
		byte[] data = binary.getData();
		for (int i = 0; i < data.length; i++)
		{
			bytes.append(i > 0 ? ", " : " ").append(String.format("0x%02x", data[i] & 0xff));
		}
		if (data.length > 0)
		{
			bytes.append(' ');
		}

		byte type = binary.getType();
		String subType;
		if (type == BsonBinarySubType.BINARY.getValue()) subType = "Binary";
		else if (type == BsonBinarySubType.FUNCTION.getValue()) subType = "Function";
		else if (type == BsonBinarySubType.OLD_BINARY.getValue()) subType = "OldBinary";
		else if (type == BsonBinarySubType.UUID_LEGACY.getValue()) subType = "UuidLegacy";
		else if (type == BsonBinarySubType.UUID_STANDARD.getValue()) subType = "UuidStandard";
		else if (type == BsonBinarySubType.MD5.getValue()) subType = "MD5";
		else
		{
			subType = "UserDefined";
			if (type != BsonBinarySubType.USER_DEFINED.getValue())
			{
				generator.queueSuffix(" // " + BinaryTypeNames.describe(type));
			}
		}
		generator.addImport("MongoDB.Bson");
		appendText(buffer, "new BsonBinaryData(new byte[] {" + bytes + "}, BsonBinarySubType." + subType + ")");
	}
}

/*
 * Converts a Bucket to four child nodes and back for XStream. marshal writes countInBucket,
 * countInTotal, lowerBound and upperBound in that order, each through the context so the
 * registered number converters format them. unmarshal walks the same children by position, not by
 * name, so both methods must keep one order; a reordered or missing node puts a value in the wrong
 * field or fails its cast.
 */
package app.report.model;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class BucketConverter implements Converter {

	@Override
	public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
		Bucket bucket = (Bucket)object;
		{
			{
				writer.startNode("countInBucket");
				context.convertAnother(bucket.countInBucket);
				writer.endNode();
				writer.startNode("countInTotal");
				context.convertAnother(bucket.countInTotal);
				writer.endNode();
				writer.startNode("lowerBound");
				context.convertAnother(bucket.lowerBound);
				writer.endNode();
				writer.startNode("upperBound");
				context.convertAnother(bucket.upperBound);
				writer.endNode();
			}
		}
	}

	/**
	 * Each moveDown enters the next child whatever its element name, and the boxed Long or Double
	 * is unboxed into a primitive field.
	 */
	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		Bucket bucket = new Bucket();
		{
			{
    			reader.moveDown();
    			bucket.countInBucket = (java.lang.Long)context.convertAnother(context, java.lang.Long.class);
    			reader.moveUp();
    			reader.moveDown();
    			bucket.countInTotal = (java.lang.Long)context.convertAnother(context, java.lang.Long.class);
    			reader.moveUp();
    			reader.moveDown();
    			bucket.lowerBound = (java.lang.Double)context.convertAnother(context, java.lang.Double.class);
    			reader.moveUp();
    			reader.moveDown();
    			bucket.upperBound = (java.lang.Double)context.convertAnother(context, java.lang.Double.class);
    			reader.moveUp();
			}
		}
		return bucket;
	}

	@Override
	public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
		// Exact class match, so a subclass of Bucket is not claimed by this converter.
		return type.equals(Bucket.class);
	}
	
}

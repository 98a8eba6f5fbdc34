/*
 * Serializer base that forwards line, import, reference and suffix calls to an
 * IndentingCodeWriter. Each helper casts writer(), so any other writer throws ClassCastException.
 */
package t3.utils.codegen;

import app.utils.uuid.bson.FactoryRegistry;
import app.utils.uuid.bson.WrapperFactory;
import t3.utils.export.format.serializer.SerializerBase;

public abstract class AbstractMongoSerializer extends SerializerBase {
	
	/**
	 * Returns whether the value is a container holding at least one element.
	 */
	public boolean isNonEmptyContainer(Object value) {
		// A class with no factory gives false. A null value throws NullPointerException at
		// getClass.
		WrapperFactory factory = FactoryRegistry.factoryFor(value.getClass());
		return factory != null && factory.create(value).getSize() > 0;
	}

	public void addImport(String packageName)
	{
		((IndentingCodeWriter) writer()).addImport(packageName);
	}
	
	public void addReference(String type) {
		((IndentingCodeWriter) writer()).addReference(type);
	}

	public void queueSuffix(String value) {
		((IndentingCodeWriter) writer()).queueSuffix(value);
	}
	
	public void endLine(StringBuilder buffer)
	{
		((IndentingCodeWriter) writer()).endLine(buffer);
	}

	public int getLineCount()
	{
		return ((IndentingCodeWriter) writer()).getLineCount();
	}
}

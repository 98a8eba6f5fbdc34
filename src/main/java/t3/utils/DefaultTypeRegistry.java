/*
 * A registry bound to ConversionTarget whose only registration maps DefaultObjectConverter.TYPE to
 * a supplier that creates a new DefaultObjectConverter on each call.
 */
package t3.utils;

import java.util.Map;
import java.util.function.Supplier;

public class DefaultTypeRegistry
extends BaseTypeRegistry
{
	protected DefaultTypeRegistry()
	{
		super(ConversionTarget.class);
	}

	@Override
	protected void registerTypes(Map registry)
	{
		registry.put( DefaultObjectConverter.TYPE, (Supplier<ObjectConverter>) DefaultObjectConverter::new );
	}
}

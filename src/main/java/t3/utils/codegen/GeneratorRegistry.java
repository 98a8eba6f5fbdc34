/*
 * Keeps a name-to-class table of code generators, filled once by the static block when the class
 * loads. Each lookup builds a fresh generator through its no-argument constructor, so callers
 * never share output buffers. A class that cannot be built is logged and yields null, which
 * allGenerators drops.
 */
package t3.utils.codegen;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

public class GeneratorRegistry
{
	/**
	 * Insertion order is kept, so allGenerators returns generators in registration order; a
	 * repeated name replaces the class but keeps its first position.
	 */
	private static HashMap registry = new LinkedHashMap();

	static
	{
		new t3.utils.codegen.mongoshell.MongoShellGenerator().register();
		new t3.utils.codegen.node.NodeGenerator().register();
		new t3.utils.shell.scalar.JavaDriver2Language().register();
		new t3.utils.f.scalars.JavaDriver4CodeGenerator().register();
		new t3.utils.codegen.csharp.CSharpGenerator().register();
		new t3.utils.codegen.python.PythonGenerator().register();
		new t3.utils.codegen.php.PhpGenerator().register();
		new t3.utils.codegen.ruby.RubyGenerator().register();
	}

	public static List<ShellGeneratorBase> allGenerators()
	{
		return (List<ShellGeneratorBase>) registry.values()
			.stream()
			.map((type) -> instantiate((Class)type))
			.filter((generator) -> generator != null)
			.collect(Collectors.toList());
	}

	public static ShellGeneratorBase findGenerator(String className)
	{
		return instantiate((Class)registry.get(className));
	}

	private static ShellGeneratorBase instantiate(Class type)
	{
		if (type == null)
		{
			return null;
		}
		ShellGeneratorBase generator = null;
		try
		{
			generator = (ShellGeneratorBase)type.newInstance();
		}
		catch (InstantiationException | IllegalAccessException e)
		{
			Logger.warn(e.getMessage());
		}
		return generator;
	}

	static void register(ShellGeneratorBase generator)
	{
		registry.put(generator.getName(), generator.getClass());
	}
}

package t3.utils;

import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

/**
 * Work to do when the JVM exits, such as writing stores kept in memory. The actions run one
 * after another on one shutdown hook, in the order registered; a failing action is logged and
 * the next one still runs.
 */
public final class ShutdownActions
{
	private static final List<Runnable> actions = new ArrayList<>();

	private static boolean hookInstalled;

	private ShutdownActions()
	{
	}

	public static synchronized void register(Runnable action)
	{
		if (!hookInstalled)
		{
			Runtime.getRuntime().addShutdownHook(new Thread(ShutdownActions::runAll, "ShutdownActions"));
			hookInstalled = true;
		}
		actions.add(action);
	}

	private static void runAll()
	{
		List<Runnable> toRun;
		synchronized (ShutdownActions.class)
		{
			toRun = new ArrayList<>(actions);
		}
		for (Runnable action : toRun)
		{
			try
			{
				action.run();
			}
			catch (Exception e)
			{
				Logger.error(e, "Shutdown action failed");
			}
		}
	}
}

/*
 * Runs an external command and collects its standard output as a list of lines. The version enums
 * use it to call sw_vers and lsb_release.
 */
package t3.utils.osversion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pmw.tinylog.Logger;

public class ProcessRunner
{

	private ProcessRunner()
	{
	}

	public static List runCommand(List commandToRun) throws IOException, InterruptedException
	{
		// A null or empty command starts no process and yields an empty list.
		if (commandToRun == null || commandToRun.isEmpty())
		{
			Logger.warn("Invalid argument to execute in process");
			return Collections.emptyList();
		}
		Logger.debug("Running command: " + commandToRun);

		Instant start = Instant.now();

		Process process = new ProcessBuilder( (String[]) commandToRun.toArray( new String[]
		{
		} ) ).start();

		List<String> output = new ArrayList<>();
		// Standard output is read to the end before waitFor, so the loop ends only when the
		// process closes its output.
		try (BufferedReader reader = new BufferedReader( new InputStreamReader( process.getInputStream() ) ))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				output.add(line);
			}
		}

		process.waitFor();

		Duration timeElapsed = Duration.between(start, Instant.now());
		// A run taking 5 seconds or more is logged as a warning, but its output is still returned.
		if (timeElapsed.getSeconds() >= 5L)
		{
			Logger.warn(String.format("%s: command took very long to run: %d milliseconds", String.join(" ", commandToRun), timeElapsed.toMillis()));
		}

		return output;
	}
}

/*
 * Eager singleton cache that maps a key string to the set of options a shell accepts. At
 * construction it reads a bundled help-output resource line by line as UTF-8, parses it with
 * MongoToolExecutable.parseOptions, and stores the result under the bundled mongosh path. Callers
 * add more entries with putOptions.
 */
package db.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;

public class SupportedOptions {
  private static final SupportedOptions INSTANCE = new SupportedOptions();
  private final Map<String, Set> optionsByVersion = new HashMap<>();

  private SupportedOptions() {
    // The absolute resource path is resolved through UserRoleManager's class, so the file must be
    // on that class's classpath.
    InputStream inputStream = t3.utils.mongousers.UserRoleManager.class
        .getResourceAsStream("/t3/dataman/mongodb/helpCommandOutputBundledMongosh");
    // A missing resource, or either read error below, leaves the map empty after logging, so
    // hasOptions is false for every key until putOptions adds one.
    if (null == inputStream) {
      Logger.error("Failed to access the file with the supported options for the bundled mongosh.");
      return;
    }
    List<String> helpCommandOutput = new ArrayList<>();
    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
      String line;
      while ((line = reader.readLine()) != null) {
        helpCommandOutput.add(line);
      }
    } catch (UnsupportedEncodingException e) {
      Logger.error("Encountered an unsupported encoding while reading supported options for bundled mongosh.");
      return;
    } catch (IOException e) {
      Logger.error("An IO error occurred while reading supported options for bundled mongosh.");
      return;
    }
    Set options = MongoToolExecutable.parseOptions(helpCommandOutput);
    this.putOptions(AppPaths.getBundledMongoshPath().toString(), options);
  }

  public static SupportedOptions getInstance() {
    return INSTANCE;
  }

  public boolean hasOptions(String version) {
    return optionsByVersion.containsKey(version);
  }

  /**
   * Returns null for a key that was never stored.
   */
  public Set getOptions(String version) {
    return optionsByVersion.get(version);
  }

  public void putOptions(String version, Set options) {
    optionsByVersion.put(version, options);
  }
}

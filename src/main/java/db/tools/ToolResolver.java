package db.tools;

import t3.utils.executable.ToolLocation;

/**
 * Looks up the location of a tool by its name.
 */
public interface ToolResolver {
  /**
   * Returns where the named tool lives, as a ToolLocation.
   */
  ToolLocation resolveTool(String toolName);
}

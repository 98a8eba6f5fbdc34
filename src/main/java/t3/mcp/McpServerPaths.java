package t3.mcp;

import t3.utils.AppPaths;

/**
 * Where the MongoDB MCP server that AI tools talk to is installed: a folder of the data directory.
 */
public final class McpServerPaths {

    static final String FOLDER = "mcp-server";

    private McpServerPaths() {
    }

    public static String getInstallDirectory() {
        return AppPaths.getDataDirectory().resolve(FOLDER).toString();
    }
}

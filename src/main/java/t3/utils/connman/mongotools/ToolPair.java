package t3.utils.connman.mongotools;

import t3.utils.connman.toolinfo.ToolInstance;

/**
 * Holds the two lookup results; either may be null when its lookup failed. The constructor takes
 * restore first, then dump.
 */
class ToolPair {
    ToolInstance dumpTool;
    ToolInstance restoreTool;

    ToolPair(ToolInstance restore, ToolInstance dump) {
        this.dumpTool = dump;
        this.restoreTool = restore;
    }

}

/*
 * Lists the operation kinds with the lowercase name each one prints as and parses from.
 */
package t3.utils.ad.enums;

/**
 * Operation Codes for the standard operations:
 *   update, insert, query, getmore,
 *   remove, killcursors, and slow queries
 *
 */
public enum OpCode {
    OP_NONE("none"),
    OP_UPDATE("update"),
    OP_INSERT("insert"),
    OP_QUERY("query"),
    OP_GETMORE("getmore"),
    OP_REMOVE("remove"),
    OP_KILLCURSORS("killcursors"),
    OP_SLOW("slow"),
    OP_ALL("all");

    public final String name;

    OpCode(final String _name) {
        this.name = _name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Matches each constant's name exactly and case-sensitively. Null or unknown text, e.g.
     * "Update", returns null, so callers must check the result.
     */
    public static OpCode fromString(final String _name) {
        if (_name == null) return null;
        for (final OpCode opCode : OpCode.values()) {
            if (_name.compareTo(opCode.name) == 0)
                return opCode;
        }
        return null;
    }
}

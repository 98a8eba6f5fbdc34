package t3.utils.mongousers.model;

/**
 * Where a role comes from: built into the server, or defined by a user. Built-in roles cannot be
 * changed or dropped.
 */
public enum RoleSource {
    BUILTIN,
    USER;

    /** The kind of source; the constants are their own kind. */
    public RoleSource getKind() {
        return this;
    }
}

/*
 * Immutable snapshot of a shell's state: id, ok flag, host, database, user, prompt and read
 * preference. It has value equality and a header text.
 */
package t3.utils.shell;

import app.utils.connman.ReadPreferenceMode;

/**
 * Shell status information.
 */
public class ShellStatus {

    /**
     * Read only by toString, equals and hashCode; it has no getter.
     */
    private final int shellId;
    private final boolean statusOk;
    private final String host;
    private final String db;
    private final String user;
    private final String prompt;
    /**
     * The read preference fields may be null, and equals compares them null-safely.
     */
    private final ReadPreferenceMode readPrefMode;
    private final String readPrefTagSets;

    public ShellStatus(int shellId, boolean statusOk, String host, String db, String user, String prompt,
                       ReadPreferenceMode readPrefMode, String readPrefTagSets) {
        this.shellId = shellId;
        this.statusOk = statusOk;
        this.host = host;
        this.db = db;
        this.user = user;
        this.prompt = prompt;
        this.readPrefMode = readPrefMode;
        this.readPrefTagSets = readPrefTagSets;
    }

    public boolean getStatusOk() {
        return statusOk;
    }

    public String getDb() {
        return db;
    }

    public String getHost() {
        return host;
    }

    public String getUser() {
        return user;
    }

    public String getPrompt() {
        return prompt;
    }

    public ReadPreferenceMode getReadPrefMode() {
        return readPrefMode;
    }

    public String getReadPrefTagSets() {
        return readPrefTagSets;
    }

    /** The status as the output header shows it: user, database and host the shell is on. */
    public String getText() {
        // Example: user "admin", db "sales" and host "h:27017" give "admin@sales on h:27017"; an
        // empty user, a null db and an empty host give "?".
        StringBuilder b = new StringBuilder();
        if (user != null && !user.isEmpty()) b.append(user).append('@');
        b.append(db == null ? "?" : db);
        if (host != null && !host.isEmpty()) b.append(" on ").append(host);
        return b.toString();
    }

    @Override
    public String toString() {
        return "ShellStatus{" +
                "shellId=" + shellId +
                ", statusOk=" + statusOk +
                ", host='" + host + '\'' +
                ", db='" + db + '\'' +
                ", user='" + user + '\'' +
                ", prompt='" + prompt + '\'' +
                ", readPrefMode='" + readPrefMode + '\'' +
                ", readPrefTagSets='" + readPrefTagSets + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same class, so a subclass instance never equals a ShellStatus; all
        // eight fields are compared with null-safe checks.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ShellStatus that = (ShellStatus) o;
        if (shellId != that.shellId) return false;
        if (statusOk != that.statusOk) return false;
        if (host != null ? !host.equals(that.host) : that.host != null) return false;
        if (db != null ? !db.equals(that.db) : that.db != null) return false;
        if (user != null ? !user.equals(that.user) : that.user != null) return false;
        if (readPrefMode != null ? !readPrefMode.equals(that.readPrefMode) : that.readPrefMode != null) return false;
        if (readPrefTagSets != null ? !readPrefTagSets.equals(that.readPrefTagSets) : that.readPrefTagSets != null)
            return false;
        return prompt != null ? prompt.equals(that.prompt) : that.prompt == null;
    }

    @Override
    public int hashCode() {
        // Mixes six fields with multiplier 31 and leaves out the two read preference fields; equal
        // objects still hash alike because equals compares all of those fields too.
        int result = shellId;
        result = 31 * result + (statusOk ? 1 : 0);
        result = 31 * result + (host != null ? host.hashCode() : 0);
        result = 31 * result + (db != null ? db.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (prompt != null ? prompt.hashCode() : 0);
        return result;
    }
}

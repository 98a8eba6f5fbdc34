/*
 * One capture record queued for purging, together with the two table names needed to delete it.
 */
package app.history;

import app.changelog.CaptureRecord;

class PurgeCandidate {
    String group, item;
    CaptureRecord entry;

    public PurgeCandidate(String table, String tableName, CaptureRecord entry) {
        this.group = table;
        this.item = tableName;
        this.entry = entry;
    }
}

/*
 * Snapshot of a DocumentField that records when it was made, so callers can test its age in
 * milliseconds.
 */
package app.utils.document;

import java.util.Date;

public class ExpiringRecord extends DocumentField {

    private final Date createdAt;

    /**
     * Copies the name, key name, record, value and bTl from the source document.
     */
    public ExpiringRecord(DocumentField document) {
        super(document.getName(), document.getKeyName());
        this.bTp = document.bTp;
        this.value = document.value;
        this.bTl = document.bTl;
        createdAt = new Date();
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * True once the elapsed time reaches millis, so 0 or a negative value is true at once.
     */
    public boolean isOlderThan(int millis) {
        Date createdAt = getCreatedAt();
        long age = new Date().getTime() - createdAt.getTime();

        return age >= millis;
    }
}

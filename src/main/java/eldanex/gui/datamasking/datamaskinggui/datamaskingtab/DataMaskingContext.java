package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.UUID;

/**
 * What a data masking unit belongs to: the id its configuration is saved under and the
 * connection whose documents it masks. A context made without an id gets a fresh one.
 */
public class DataMaskingContext {

    private final UUID id;
    private UUID connectionId;

    public DataMaskingContext() {
        this(UUID.randomUUID());
    }

    /** A null id (from an old saved unit) is replaced by a fresh one. */
    public DataMaskingContext(UUID id) {
        this.id = id != null ? id : UUID.randomUUID();
    }

    public UUID getId() {
        return id;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(UUID connectionId) {
        this.connectionId = connectionId;
    }
}

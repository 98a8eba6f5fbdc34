package t3.eldanex.gui.messages.push.model;

import java.util.Objects;

/**
 * A notification the user has seen, kept so it is never shown again. Two are the same when their
 * ids are.
 */
public class SavedNotification {
    private String id;
    private String title;
    private String message;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SavedNotification && Objects.equals(id, ((SavedNotification) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}

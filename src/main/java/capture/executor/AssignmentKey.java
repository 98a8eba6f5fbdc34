/*
 * Pairs a collection name with an action id so that the key registry can record which actions are
 * running in which collections. equals and hashCode both read the two fields.
 */
package capture.executor;

import java.util.Objects;

import app.capture.NanoTimeId;

public class AssignmentKey {

    /**
     * Package-visible so KeyRegistry's filters can match on either field directly.
     */
    final NanoTimeId action;
    final String collectionName;

    public AssignmentKey(String collectionName, NanoTimeId action) {
        this.action = action;
        this.collectionName = collectionName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AssignmentKey that = (AssignmentKey) o;
        return action == that.action && collectionName.equals(that.collectionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, collectionName);
    }

}

package t3.utils.mongousers.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One privilege of a role: the actions allowed on a resource.
 */
public class PermissionNode {

    /**
     * How the role shown in the role editor holds a privilege: granted by the role itself, or
     * held through one of the roles it is made of, where it is changed (editing it here is denied).
     */
    public enum State {
        GRANTED,
        INHERITED;

        public boolean isGranted() {
            return this == GRANTED;
        }

        public boolean isDenied() {
            return this == INHERITED;
        }
    }

    private ResourceInfo resource;
    private List<ActionInfo> actions = new ArrayList<>();
    private State state = State.GRANTED;
    private final List<PermissionNode> children = new ArrayList<>();

    public PermissionNode() {
    }

    public PermissionNode(ResourceInfo resource) {
        this.resource = resource;
    }

    public ResourceInfo getResource() {
        return resource;
    }

    public void setResource(ResourceInfo resource) {
        this.resource = resource;
    }

    /** The actions, in a list callers add to. */
    public List<ActionInfo> getActions() {
        return actions;
    }

    public void setActions(List<ActionInfo> actions) {
        this.actions = actions;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /** The privileges grouped under this node in the role editor's tree, in a list callers add to. */
    public List<PermissionNode> getChildren() {
        return children;
    }
}

package t3.utils.mongousers.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One privilege of a role: the actions allowed on a resource.
 */
public class PermissionNode {

    private ResourceInfo resource;
    private List<ActionInfo> actions = new ArrayList<>();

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
}

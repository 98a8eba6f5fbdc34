/*
 * Wraps one FieldList, which can be swapped out; toList returns a new list holding just that group
 * on each call.
 */
package app.utils.document;

import java.util.ArrayList;
import java.util.List;

public class PropertyStore {
    private FieldList group;

    public PropertyStore(FieldList group) {
        this.group = group;
    }

    public FieldList getGroup() {
        return group;
    }

    public void setGroup(FieldList group) {
        this.group = group;
    }

    public List toList() {
        ArrayList l = new ArrayList();
        l.add(this.group);
        return l;
    }
}

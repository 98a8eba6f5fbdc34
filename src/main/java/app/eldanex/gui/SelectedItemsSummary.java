/*
 * Collects items into separate lists by kind and reports which kinds are present. toString names
 * the first non-empty kind in a fixed priority, marking whether the count is exactly one. isEmpty
 * looks at only six of the lists.
 */
package app.eldanex.gui;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import t3.utils.BinaryTypeNames;

public class SelectedItemsSummary {
    public boolean modified = false;
    LinkedList mixedItems = new LinkedList();
    List collections = new ArrayList();
    public List indexes = new ArrayList();
    List buckets = new ArrayList();
    List views = new ArrayList();
    List systemCollections = new ArrayList();
    /** Copied documents, users, roles and stored functions, which paste onto a collection excludes. */
    List documents = new ArrayList();
    List users = new ArrayList();
    List roles = new ArrayList();
    List functions = new ArrayList();

    public boolean isEmpty() {
        // Documents, users, roles and functions are not counted here, so a summary holding two
        // documents returns true while hasDocuments also returns true.
        return
            mixedItems.isEmpty() &&
            collections.isEmpty() &&
            buckets.isEmpty() &&
            views.isEmpty() &&
            systemCollections.isEmpty() &&
            indexes.isEmpty();
    }

    boolean hasMixedItems() {
        return !mixedItems.isEmpty();
    }

    public boolean hasCollections() {
        return !collections.isEmpty();
    }

    boolean hasBuckets() {
        return !buckets.isEmpty();
    }

    boolean hasViews() {
        return !views.isEmpty();
    }

    boolean hasSystemCollections() {
        return !systemCollections.isEmpty();
    }

    public boolean hasIndexes() {
        return !indexes.isEmpty();
    }

    public boolean hasDocuments() {
        return !documents.isEmpty();
    }

    public boolean hasUsers() {
        return !users.isEmpty();
    }

    public boolean hasRoles() {
        return !roles.isEmpty();
    }

    public boolean hasFunctions() {
        return !functions.isEmpty();
    }

    public void clearMixedItems() {
        mixedItems.clear();
    }

    @Override
    public String toString() {
        // Mixed items outrank every other kind. For example, two collections and one bucket give
        // the Collection label with a count other than one. Indexes are spelled out directly. If
        // only documents, users, roles or functions are present, the result is the empty string.
        if (hasMixedItems())
            return "Collections/Views/Buckets";
        if (hasCollections())
            return BinaryTypeNames.pluralize("Collection", collections.size() == 1);
        if (hasBuckets())
            return BinaryTypeNames.pluralize("Bucket", buckets.size() == 1);
        if (hasViews())
            return BinaryTypeNames.pluralize("View", views.size() == 1);
        if (hasSystemCollections())
            return BinaryTypeNames.pluralize("System Collection", systemCollections.size() == 1);
        if (hasIndexes())
            return indexes.size() == 1 ? "Index" : "Indexes";
        return "";
    }

    public List getIndexes() {
        // Returns the field's own list, so changes a caller makes show up in this summary.
        return indexes;
    }
}

package t3.utils.mongousers.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What one load of a database's users gathers: the users with their roles and privileges.
 */
public class MongoTarget {

    private final List<MongoUser> users = new ArrayList<>();

    public void addUser(MongoUser user) {
        users.add(user);
    }

    /** The users loaded, in the order the server listed them. */
    public List<MongoUser> getUsers() {
        return users;
    }
}

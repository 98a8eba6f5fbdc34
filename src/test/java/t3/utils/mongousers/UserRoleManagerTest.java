package t3.utils.mongousers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoCommandException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection3;
import app.utils.uuid.DocumentConverter;
import t3.utils.mongousers.model.ActionInfo;
import t3.utils.mongousers.model.MongoRole;
import t3.utils.mongousers.model.MongoTarget;
import t3.utils.mongousers.model.MongoUser;
import t3.utils.mongousers.model.PermissionNode;
import t3.utils.mongousers.model.ResourceInfo;
import testsupport.TestMongoServer;

/**
 * Users and roles as the program reads and writes them: created, listed, changed and dropped on
 * the replacement server, and the reading of a usersInfo reply as MongoDB gives it.
 */
class UserRoleManagerTest {

    @Test
    void creatingAUserWithARoleSendsCreateUser() throws Exception {
        MongoUser bob = new MongoUser("bob", "shop");
        bob.setPassword("secret");
        bob.setRoles(List.of(new MongoRole("read", "shop")));
        bob.setCustomData(DocumentConverter.toRootField(new Document("team", "sales")));
        UserRoleManager manager = new UserRoleManager();

        String script = manager.createUserScript("shop", bob);
        assertTrue(script.startsWith("use shop\ndb.runCommand("), script);
        assertTrue(script.replaceAll("\\s", "").contains("\"createUser\":\"bob\""), script);
        assertTrue(script.replaceAll("\\s", "").contains("\"roles\":[{\"role\":\"read\",\"db\":\"shop\"}]"), script);

        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            manager.createUser(connection, "shop", bob);
            MongoUser listed = manager.listUsers(connection, "shop").get(0);
            assertEquals("bob", listed.getName());
            assertEquals(List.of(new MongoRole("read", "shop")), listed.getRoles());
            MongoCommandException twice = assertThrows(MongoCommandException.class,
                    () -> manager.createUser(connection, "shop", bob));
            assertTrue(twice.getErrorMessage().contains("already exists"), twice.getErrorMessage());

            bob.setRoles(List.of(new MongoRole("readWrite", "shop")));
            manager.updateUser(connection, "shop", bob);
            assertEquals(List.of(new MongoRole("readWrite", "shop")), manager.listUsers(connection, "shop").get(0).getRoles());
            manager.dropUserOnServer(connection.getDatabase("shop"), "bob");
            assertEquals(List.of(), manager.listUsers(connection, "shop"));
        }
    }

    /** A role as the role dialog builds it: its privileges and inherited roles go into createRole. */
    @Test
    void creatingARoleSendsItsPrivilegesAndRoles() throws Exception {
        MongoRole role = new MongoRole("reporting", "shop");
        PermissionNode privilege = new PermissionNode(ResourceInfo.of("shop", "orders"));
        privilege.setActions(List.of(new ActionInfo("find"), new ActionInfo("collStats")));
        role.getPrivileges().add(privilege);
        role.getRoles().add(new MongoRole("read", "reports"));
        UserRoleManager manager = new UserRoleManager();

        String script = manager.createRoleScript("shop", role).replaceAll("\\s", "");
        assertTrue(script.contains("\"createRole\":\"reporting\""), script);
        assertTrue(script.contains("\"privileges\":[{\"resource\":{\"db\":\"shop\",\"collection\":\"orders\"},\"actions\":[\"find\",\"collStats\"]}]"), script);
        assertTrue(script.contains("\"roles\":[{\"role\":\"read\",\"db\":\"reports\"}]"), script);

        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "a"));
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            // a role goes into an existing database only
            Exception missing = assertThrows(RuntimeException.class,
                    () -> manager.grantRole(connection, new MongoRole("reporting", "nowhere")));
            assertTrue(missing.getMessage().contains("does not exist"), missing.getMessage());
            manager.grantRole(connection, role);
            MongoRole created = manager.listRoles(connection, "shop", true, true).stream()
                    .filter(r -> r.getName().equals("reporting")).findFirst().orElseThrow();
            assertEquals(List.of(new MongoRole("read", "reports")), created.getRoles());
            assertEquals(List.of(new ActionInfo("find"), new ActionInfo("collStats")), created.getPrivileges().get(0).getActions());
            assertTrue(manager.listRoles(connection, "shop", true, true).stream().anyMatch(r -> r.getName().equals("dbOwner")));

            role.getPrivileges().clear();
            manager.updateRole(connection, role);
            assertTrue(manager.listRoles(connection, "shop", false, true).get(0).getPrivileges().isEmpty());
            manager.dropRole(connection, role);
            assertEquals(List.of(), manager.listRoles(connection, "shop", false, true));
        }
    }

    @Test
    void usersInfoReplyGivesUsersWithTheirRoles() {
        Document reply = Document.parse("{users: [{_id: 'shop.bob', user: 'bob', db: 'shop',"
                + " roles: [{role: 'readWrite', db: 'shop'}],"
                + " inheritedRoles: [{role: 'readWrite', db: 'shop'}, {role: 'read', db: 'reports'}],"
                + " inheritedPrivileges: [{resource: {db: 'shop', collection: ''}, actions: ['find', 'insert']}],"
                + " customData: {team: 'sales'}}], ok: 1}");
        MongoTarget target = new MongoTarget();

        UserRoleManager.parseUsers(reply, "shop", target);

        MongoUser bob = target.getUsers().get(0);
        assertEquals("bob", bob.getName());
        assertEquals(List.of(new MongoRole("readWrite", "shop")), bob.getRoles());
        MongoRole role = bob.getRoles().get(0);
        assertEquals(1, role.getInheritedPrivileges().size());
        assertEquals(2, role.getInheritedPrivileges().get(0).getActions().size());
    }
}

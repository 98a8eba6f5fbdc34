package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import app.sharing.ItemType;
import app.sharing.Resource;
import app.veltavio.SqlFormat;
import t3.utils.ai.credentials.SecretHolder;
import t3.veltavio.connection.SqlConnection;

/**
 * A saved connection put into a shared folder travels as its item's JSON; the receiver's item
 * type turns that JSON back into a connection of the same kind, under the same id and parent.
 */
class SharedConnectionTest {

    @Test
    void mongoConnectionComesBackFromItsSharedJson() {
        Connection3 c = new Connection3();
        c.setName("Orders");
        c.setHosts(List.of("db1.example:27018", "db2.example:27018"));
        c.setUserName("alice");
        c.setPassword("s3cret".toCharArray());
        UUID parent = UUID.randomUUID();
        c.setSharedUuid(parent);

        Resource received = Resource.fromJson2("folder-1", c.getContainer().toJson());

        Connection3 back = assertInstanceOf(Connection3.class, received.getContent());
        assertNotSame(c, back);
        assertEquals(ItemType.MONGODB_CONNECTION, received.getType());
        assertEquals(c.getId(), back.getId());
        assertEquals(parent, back.getSharedUuid());
        assertEquals("Orders", back.getName());
        assertEquals(List.of("db1.example:27018", "db2.example:27018"), back.getHosts());
        assertEquals("alice", back.getUserName());
        // the password goes along unless the share dialog's choice removed it from the copy
        assertEquals("s3cret", new String(back.getSecrets().get("password")));
    }

    @Test
    void sqlConnectionComesBackAsSqlWithoutItsPassword() {
        SqlConnection c = new SqlConnection();
        c.setName("Warehouse");
        c.setDialect(SqlFormat.POSTGRE);
        c.setHost("pg.example");
        c.setPort(5433);
        c.setUser("bob");
        c.setPassword(new SecretHolder("pw".toCharArray()));

        Resource received = Resource.fromJson2("folder-1", c.getContainer().toJson());

        SqlConnection back = assertInstanceOf(SqlConnection.class, received.getContent());
        assertEquals(ItemType.SQL_CONNECTION, received.getType());
        assertEquals(c.getUuid(), back.getUuid());
        assertEquals(SqlFormat.POSTGRE, back.getDialect());
        assertEquals("pg.example", back.getHost());
        assertEquals(5433, back.getPort());
        assertEquals("bob", back.getUser());
        assertFalse(back.hasPassword());
    }
}

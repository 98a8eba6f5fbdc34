package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.utils.connman.describe.ConnectionDescriptions;

class ConnectionSettingsTest {

	@Test
	void externalMechanismsAuthenticateAgainstExternal() {
		final Connection3 c = new Connection3();
		c.setAuthSource("sales");
		c.setAuthMode(AuthMechanism.SHA1);
		assertEquals("sales", c.getAuthDatabase());
		for (AuthMechanism m : List.of(AuthMechanism.X509, AuthMechanism.LDAP, AuthMechanism.KERBEROS, AuthMechanism.MONGODB_AWS)) {
			c.setAuthMode(m);
			assertEquals("$external", c.getAuthDatabase(), m.name());
		}
		c.setAuthMode(AuthMechanism.SHA256);
		c.setAuthSource("");
		assertEquals("admin", c.getAuthDatabase(), "an empty source means admin");
	}

	@Test
	void connectionStringShowsUserAndOptionsButNeverThePassword() {
		final Connection3 c = new Connection3();
		c.setHosts(List.of("a:1", "b:2"));
		c.setConnectionType(Connection.ConnectionType.REPLICA_SET);
		c.setReplicaSet("rs 0");
		c.setAuthMode(AuthMechanism.SHA256);
		c.setUserName("al@ce");
		c.setPassword("pw".toCharArray());
		c.setSslEnabled(true);
		final String uri = c.getConnectionString();
		assertEquals("mongodb://al%40ce@a:1,b:2/?authMechanism=SCRAM-SHA-256&authSource=admin&replicaSet=rs+0&tls=true", uri);
		assertFalse(uri.contains("pw"));
	}

	@Test
	void passwordPromptIsNeededOnlyWhenTheModeWantsASecretThatIsNotStored() {
		final Connection3 c = new Connection3();
		c.setAuthMode(AuthMechanism.LDAP);
		assertTrue(c.requiresUserAuth());
		c.setPassword("x".toCharArray());
		assertFalse(c.requiresUserAuth());
		c.setAuthMode(AuthMechanism.X509);
		c.setPassword(new char[0]);
		assertFalse(c.requiresUserAuth(), "X.509 uses the client certificate");
	}

	@Test
	void visibleDatabaseNamesSplitOnCommasAndBlanks() {
		assertArrayEquals(new String[] { "a", "b", "c" }, Connection.splitDatabaseNames(" a, b;c  "));
		assertArrayEquals(new String[0], Connection.splitDatabaseNames(""));
		assertEquals("a, b", Connection.joinDatabaseNames(new String[] { "a", "b" }));
	}

	@Test
	void copiesAreIndependentOfTheOriginal() {
		final Connection3 c = new Connection3();
		c.setPassword("one".toCharArray());
		c.setHosts(List.of("h:1"));
		final Connection3 copy = c.copy();
		copy.setPassword("two".toCharArray());
		copy.setHostAndPort("other", 2);
		assertArrayEquals("one".toCharArray(), c.getPassword());
		assertEquals(List.of("h:1"), c.getHosts());
		assertEquals(c.getId(), copy.getId());
	}

	@Test
	void systemCollectionsAndTheirAliases() {
		assertTrue(Connection.isSystemCollection("shop", "system.profile"));
		assertTrue(Connection.isSystemCollection("local", "oplog.rs"));
		assertFalse(Connection.isSystemCollection("shop", "orders"));
		assertEquals(Connection.isSystemCollection("admin", "x"), Connection2.collectionKey("admin", "x"));
	}

	@Test
	void descriptionTagsTunnelsAndAuthentication() {
		final Connection3 c = new Connection3();
		c.setSslEnabled(true);
		c.setSshEnabled(true);
		c.setAuthMode(AuthMechanism.KERBEROS);
		c.setUserName("bob@EXAMPLE.COM");
		assertEquals("[SSL] [SSH] [Kerberos] bob@EXAMPLE.COM", ConnectionDescriptions.describe(c));
	}

	@Test
	void errorsBecomeOneExceptionWithTheRestSuppressed() {
		final ConnectionErrors errors = new ConnectionErrors();
		assertTrue(errors.isSuccessful());
		assertThrows(IllegalStateException.class, errors::toException);
		errors.addError(new IOException("first"));
		errors.addError(new IOException("second"));
		final ConnectionException e = errors.toException();
		assertEquals("first", e.getMessage());
		assertEquals(1, e.getSuppressed().length);
	}

	@Test
	void connectionStringsAreShortenedForDisplay() {
		final String uri = "mongodb://al:pw@h1:1,h2:2/shop?tls=true";
		assertEquals("mongodb://H1:1,H2:2", InsertTask.format(uri, String::toUpperCase, true, true, false, false));
		assertEquals("mongodb://al@h1:1,h2:2/shop?tls=true", InsertTask.format(uri, h -> h, false, true, true, true));
	}
}

package t3.utils.connman.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionFailure;
import app.utils.document.DocumentField;
import testsupport.TestMongoServer;

class ConnectionPoolTest {

	private static Connection3 settingsFor(final TestMongoServer server) {
		final Connection3 c = new Connection3();
		c.setName("test server");
		c.setHostAndPort(server.host(), server.port());
		return c;
	}

	@Test
	void connectsAndListsDatabasesAndCollections() throws Exception {
		try (TestMongoServer server = new TestMongoServer()) {
			final Connection3 saved = settingsFor(server);
			final Connection3 live = ConnectionPool.getInstance().connect(saved);
			try {
				assertNotSame(saved, live);
				assertFalse(saved.isConnected(), "the saved settings stay without a client");
				live.getDatabase("shop").getCollection("orders").insertOne(new Document("n", 1));
				live.getDatabase("shop").getCollection("customers").insertOne(new Document("n", 2));
				live.getDatabase("hr").getCollection("staff").insertOne(new Document("n", 3));

				final List<String> databases = live.listDatabaseNames();
				assertTrue(databases.containsAll(List.of("hr", "shop")), databases.toString());
				assertEquals(List.of("customers", "orders"), live.listCollectionNames("shop"));
				assertEquals(List.of("staff"), live.getCollectionNames("hr", true));
				assertTrue(live.getServerVersion().getMajor() > 0);
				assertEquals(saved.getId(), live.getId(), "the live copy keeps the saved connection's id");
			} finally {
				live.close();
			}
			assertFalse(live.isConnected());
			assertThrows(IllegalStateException.class, live::listDatabaseNames);
		}
	}

	@Test
	void collectionNamesComeFromTheModelUntilFetchedAndStatsAreCached() throws Exception {
		try (TestMongoServer server = new TestMongoServer()) {
			final Connection3 live = ConnectionPool.getInstance().connect(settingsFor(server));
			try {
				live.getDatabase("shop").getCollection("orders").insertOne(new Document("n", 1));
				final List<String> unknown = new ArrayList<>();
				assertTrue(live.listKeys("shop", false, unknown::add, true).isEmpty(), "nothing is read from the server");
				assertEquals(List.of("shop"), unknown);
				assertEquals(List.of("orders"), live.fetchKeys("shop", false, false));
				assertEquals(List.of("orders"), live.listKeys("shop", false, unknown::add, true));
				assertEquals(1, unknown.size(), "a database already read is not reported again");

				final Pair<DocumentField, Integer> stats = live.getStats().getStats("shop", "orders", 10000);
				assertEquals(1, ((Number) stats.getFirst().getFieldValue("count")).intValue());
				assertSame(stats.getFirst(), live.getCommands().getCollectionStats("shop", "orders").get(),
						"stats younger than a minute are not read again");
			} finally {
				live.close();
			}
		}
	}

	@Test
	void theConnectStepsOperationEndsWithTheConnect() throws Exception {
		try (TestMongoServer server = new TestMongoServer()) {
			final t3.utils.progress.ProgressTask task = new t3.utils.progress.ProgressJobFactory(t -> { })
					.createBuilder().withTitle("Connecting").build();
			ConnectionPool.getInstance().createConnection(settingsFor(server), task, null).close();
			assertTrue(task.isDone(), "the operations pane does not keep showing Connecting");
		}
	}

	@Test
	void unreachableServerFailsWithTheConnectionsName() throws Exception {
		final int freePort;
		try (ServerSocket s = new ServerSocket(0)) {
			freePort = s.getLocalPort();
		}
		final Connection3 c = new Connection3();
		c.setName("nowhere");
		c.setHostAndPort("127.0.0.1", freePort);
		final ConnectionFailure e = assertThrows(ConnectionFailure.class, () -> ConnectionPool.getInstance().connect(c));
		assertTrue(e.getMessage().contains("nowhere"), e.getMessage());
	}

	@Test
	void credentialsFollowTheAuthenticationMode() {
		final Connection3 c = new Connection3();
		c.setUserName("alice");
		c.setPassword("secret".toCharArray());
		c.setAuthSource("sales");

		c.setAuthMode(AuthMechanism.NONE);
		assertEquals(null, ConnectionPool.credentialFor(c));

		c.setAuthMode(AuthMechanism.SHA256);
		MongoCredential m = ConnectionPool.credentialFor(c);
		assertEquals("SCRAM-SHA-256", m.getMechanism());
		assertEquals("sales", m.getSource());

		c.setAuthMode(AuthMechanism.LDAP);
		m = ConnectionPool.credentialFor(c);
		assertEquals("PLAIN", m.getMechanism());
		assertEquals("$external", m.getSource(), "LDAP users live outside MongoDB");

		c.setAuthMode(AuthMechanism.MONGODB_AWS);
		c.setSessionToken("token");
		m = ConnectionPool.credentialFor(c);
		assertEquals("token", m.getMechanismProperty(MongoCredential.AWS_SESSION_TOKEN_KEY, null));
	}

	@Test
	void serverListsAreParsedWithDefaultPortAndIpv6() {
		assertEquals(List.of(new com.mongodb.ServerAddress("db1", 27017), new com.mongodb.ServerAddress("::1", 28000)),
				ConnectionPool.addresses(List.of("db1", "[::1]:28000")));
	}
}

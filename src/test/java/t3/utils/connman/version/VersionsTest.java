package t3.utils.connman.version;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import t3.utils.connman.servers.ReplicaQuery;
import t3.utils.connman.versions.MongoVersion;

class VersionsTest {

	@Test
	void serverFeatureChecksIgnoreThePatchLevel() {
		final ServerVersion v = ServerVersion.parse("4.4.0", null);
		assertTrue(v.isAtLeast(ServerVersion.of(4, 4, 9)), "a feature of 4.4 is in every 4.4");
		assertFalse(v.isAtLeastFull(ServerVersion.of(4, 4, 9)));
		assertTrue(v.isLowerThan(ServerVersion.of(5, 0)));
		assertEquals(ServerVersion.of(7, 0, 2), ServerVersion.parse("v7.0.2-rc1", null));
		assertEquals(ServerVersion.of(4, 4), ServerVersion.parse("4.4", null), "missing parts count as 0");
		assertNull(ServerVersion.parse("unknown", null));
	}

	@Test
	void toolVersionsAreReadStrictlyOrLeniently() {
		assertEquals("100.9.4", MongoVersion.parse("mongodump version: 100.9.4").asString());
		assertEquals("4.4.1", MongoVersion.parse("MongoDB shell version v4.4.1").asString());
		assertNull(MongoVersion.parse("2.1.5"), "a bare number is no version line");
		assertEquals("2.1.5", MongoVersion.parseLenient("2.1.5").asString());
		assertNull(MongoVersion.parseLenient("no version here"));
		assertTrue(ShellVersion.ofMongosh("2.1.5").isMongosh());
		assertTrue(MongoVersion.of(100, 9, 4).matches(100, 9, 4));
	}

	@Test
	void kernelAndAppVersions() {
		assertTrue(KernelVersion.parse("10.0.22000").isAtLeast(KernelVersion.of(10, 0)));
		assertFalse(KernelVersion.parse("6.1.7601").isAtLeast(KernelVersion.of(6, 2)));
		assertThrows(IllegalArgumentException.class, () -> KernelVersion.parse("Darwin"));
		assertTrue(AppVersion.of(2023, 6, 1).isAtLeast(AppVersion.of(2023, 6)));
	}

	@Test
	void replicaMemberIdsNameHostAndPort() {
		final ReplicaQuery m = new ReplicaQuery("db2.example:27018");
		assertEquals("db2.example", m.getHost());
		assertEquals(27018, m.getPort());
		assertEquals(27017, new ReplicaQuery("db3").getPort());
		assertEquals("[::1]", new ReplicaQuery("[::1]").getHost());
	}
}

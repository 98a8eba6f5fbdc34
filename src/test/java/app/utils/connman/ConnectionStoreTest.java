package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionStoreTest {

	@TempDir
	Path dir;

	@Test
	void savedConnectionsComeBackWithSecretsButTheFileHoldsNoPassword() throws Exception {
		final Path file = dir.resolve("connections.json");
		final Connection3 c = new Connection3();
		c.setName("prod");
		c.setHosts(List.of("db1:27017", "db2:27018"));
		c.setConnectionType(Connection.ConnectionType.REPLICA_SET);
		c.setReplicaSet("rs0");
		c.setAuthMode(AuthMechanism.SHA256);
		c.setUserName("alice");
		c.setPassword("s3cr3t-pw".toCharArray());
		c.setSshEnabled(true);
		c.setSshPassphrase("key-pass".toCharArray());
		c.setHistoryDisabled("shop", "orders", true);
		c.getColors().setColor(new Color(new RGB(200, 10, 10)), "shop", "$Collections", "orders");
		new ConnectionStore(file).save(c);

		final String json = Files.readString(file, StandardCharsets.UTF_8);
		assertFalse(json.contains("s3cr3t-pw"), "passwords are stored encrypted");
		assertFalse(json.contains("key-pass"));

		final Connection3 read = new ConnectionStore(file).find(c.getId()).orElseThrow();
		assertEquals("prod", read.getName());
		assertEquals(List.of("db1:27017", "db2:27018"), read.getHosts());
		assertEquals("rs0", read.getReplicaSet());
		assertEquals(AuthMechanism.SHA256, read.getAuthMechanism());
		assertArrayEquals("s3cr3t-pw".toCharArray(), read.getPassword());
		assertArrayEquals("key-pass".toCharArray(), read.getSshPassphrase());
		assertEquals(true, read.findSetting("shop", "orders").orElseThrow());
		assertEquals(false, read.findSetting("shop", "other").orElseThrow(), "history stays on where it was not switched off");
		assertEquals(new RGB(200, 10, 10), read.getColorSettings().getColor("shop", "$Collections", "orders").getRGB());
		assertNull(read.getColors().getColor("shop", "$Collections"), "only the node the colour was given to has it");
	}

	@Test
	void saveReplacesByIdAndDeleteRemoves() throws Exception {
		final ConnectionStore store = new ConnectionStore(dir.resolve("c.json"));
		final Connection3 c = new Connection3();
		c.setName("first");
		store.save(c);
		c.setName("renamed");
		store.save(c);
		assertEquals(1, store.getAll().size());
		assertEquals("renamed", store.getAll().get(0).getName());
		assertTrue(store.delete(c.getId()));
		assertFalse(store.delete(c.getId()));
		assertTrue(store.getAll().isEmpty());
	}

	@Test
	void aDamagedFileIsKeptAsideNotOverwritten() throws Exception {
		final Path file = dir.resolve("c.json");
		Files.writeString(file, "{ not json");
		final ConnectionStore store = new ConnectionStore(file);
		assertTrue(store.getAll().isEmpty());
		assertTrue(Files.exists(dir.resolve("c.json.damaged")));
		store.save(new Connection3());
		assertEquals("{ not json", Files.readString(dir.resolve("c.json.damaged")));
	}
}

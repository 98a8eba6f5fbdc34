package app.utils.connman;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;

/**
 * The saved MongoDB connections, kept in one JSON file. Passwords and other secrets are stored
 * encrypted (AES-GCM) with a key kept in a separate file next to it, readable by the user only,
 * so the connections file alone does not reveal them.
 */
public class ConnectionStore implements ConnectionFileStore {

	private static final int TAG_BITS = 128;
	private static final int IV_BYTES = 12;

	private static ConnectionStore defaultStore;

	private final Path file;
	private final Path keyFile;
	private final List<Connection3> connections = new ArrayList<>();
	private boolean loaded;

	/** A store in file; the key file is file's name with ".key" appended. */
	public ConnectionStore(final Path file) {
		this.file = file;
		this.keyFile = file.resolveSibling(file.getFileName() + ".key");
	}

	/**
	 * The store of this installation: "connections.json" in the settings directory.
	 *
	 * @throws IllegalStateException when there is no writable settings directory
	 */
	public static synchronized ConnectionStore getDefault() {
		if (defaultStore == null) {
			final Path dir = AppPaths.getSettingsDirectory();
			if (dir == null) {
				throw new IllegalStateException("No writable settings directory for the saved connections");
			}
			defaultStore = new ConnectionStore(dir.resolve("connections.json"));
		}
		return defaultStore;
	}

	public Path getFile() {
		return file;
	}

	/** Copies of all saved connections, in the order they were saved. */
	public synchronized List<Connection3> getAll() {
		load();
		final List<Connection3> copies = new ArrayList<>();
		connections.forEach(c -> copies.add(c.copy()));
		return copies;
	}

	/** A copy of the saved connection with this id. */
	public synchronized Optional<Connection3> find(final UUID id) {
		load();
		return connections.stream().filter(c -> c.getId().equals(id)).findFirst().map(Connection::copy);
	}

	/** Adds the connection, or replaces the saved one with the same id, and writes the file. */
	public synchronized void save(final Connection connection) throws IOException {
		load();
		final Connection3 copy = connection.copy();
		boolean replaced = false;
		for (int i = 0; i < connections.size(); i++) {
			if (connections.get(i).getId().equals(copy.getId())) {
				connections.set(i, copy);
				replaced = true;
			}
		}
		if (!replaced) {
			connections.add(copy);
		}
		write();
	}

	@Override
	public List<Connection3> getRootConnections() {
		return getAll();
	}

	/** The connections of the store file in dir that has this store's file name. */
	@Override
	public List<ClientSettings> loadAll(final Path dir) {
		return new ArrayList<>(new ConnectionStore(dir.resolve(file.getFileName())).getAll());
	}

	/** Writes the store file in dir with the connections among entries added (or replacing). */
	@Override
	public void createDefaults(final List<?> entries, final Path dir) throws IOException {
		final ConnectionStore target = new ConnectionStore(dir.resolve(file.getFileName()));
		target.load();
		for (Object e : entries) {
			if (e instanceof Connection) {
				final Connection3 copy = ((Connection) e).copy();
				target.connections.removeIf(c -> c.getId().equals(copy.getId()));
				target.connections.add(copy);
			}
		}
		target.write();
	}

	/** Removes the connection with this id; false when there was none. */
	public synchronized boolean delete(final UUID id) throws IOException {
		load();
		final boolean removed = connections.removeIf(c -> c.getId().equals(id));
		if (removed) {
			write();
		}
		return removed;
	}

	private void load() {
		if (loaded) {
			return;
		}
		loaded = true;
		if (!Files.isRegularFile(file)) {
			return;
		}
		try {
			final Document root = Document.parse(Files.readString(file, StandardCharsets.UTF_8));
			for (Document d : root.getList("connections", Document.class, List.of())) {
				final Connection3 c = Connection.fromDocument(d);
				final Document secrets = d.get("secrets", Document.class);
				if (secrets != null) {
					c.setSecrets(decryptAll(secrets));
				}
				connections.add(c);
			}
		} catch (IOException | RuntimeException | GeneralSecurityException e) {
			// A damaged file is kept aside instead of being overwritten by the next save.
			Logger.error(e, "Cannot read the saved connections from {}", file);
			try {
				Files.move(file, file.resolveSibling(file.getFileName() + ".damaged"), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException moveFailed) {
				Logger.error(moveFailed, "Cannot move the damaged connections file aside");
			}
			connections.clear();
		}
	}

	private void write() throws IOException {
		final List<Document> docs = new ArrayList<>();
		try {
			for (Connection3 c : connections) {
				final Document d = c.toDocument();
				d.put("secrets", encryptAll(c.getSecrets()));
				docs.add(d);
			}
		} catch (GeneralSecurityException e) {
			throw new IOException("Cannot encrypt the connection secrets: " + e.getMessage(), e);
		}
		Files.createDirectories(file.getParent());
		final Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
		Files.writeString(tmp, new Document("connections", docs).toJson(), StandardCharsets.UTF_8);
		Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	private Document encryptAll(final Map<String, char[]> secrets) throws GeneralSecurityException, IOException {
		final Document d = new Document();
		for (Map.Entry<String, char[]> e : secrets.entrySet()) {
			if (e.getValue().length > 0) {
				d.put(e.getKey(), encrypt(e.getValue()));
			}
			Arrays.fill(e.getValue(), '\0');
		}
		return d;
	}

	private Map<String, char[]> decryptAll(final Document d) throws GeneralSecurityException, IOException {
		final Map<String, char[]> m = new LinkedHashMap<>();
		for (String k : d.keySet()) {
			m.put(k, decrypt(d.getString(k)));
		}
		return m;
	}

	private String encrypt(final char[] secret) throws GeneralSecurityException, IOException {
		final byte[] iv = new byte[IV_BYTES];
		new SecureRandom().nextBytes(iv);
		final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
		final ByteBuffer plain = StandardCharsets.UTF_8.encode(CharBuffer.wrap(secret));
		final byte[] bytes = new byte[plain.remaining()];
		plain.get(bytes);
		final byte[] sealed = cipher.doFinal(bytes);
		Arrays.fill(bytes, (byte) 0);
		final byte[] out = new byte[iv.length + sealed.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(sealed, 0, out, iv.length, sealed.length);
		return Base64.getEncoder().encodeToString(out);
	}

	private char[] decrypt(final String text) throws GeneralSecurityException, IOException {
		final byte[] in = Base64.getDecoder().decode(text);
		final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, in, 0, IV_BYTES));
		final byte[] bytes = cipher.doFinal(in, IV_BYTES, in.length - IV_BYTES);
		final CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes));
		Arrays.fill(bytes, (byte) 0);
		final char[] result = new char[chars.remaining()];
		chars.get(result);
		return result;
	}

	/** The encryption key, made on first use. */
	private SecretKey key() throws GeneralSecurityException, IOException {
		if (Files.isRegularFile(keyFile)) {
			return new SecretKeySpec(Base64.getDecoder().decode(Files.readString(keyFile, StandardCharsets.US_ASCII).trim()), "AES");
		}
		final KeyGenerator gen = KeyGenerator.getInstance("AES");
		gen.init(256);
		final SecretKey key = gen.generateKey();
		Files.createDirectories(keyFile.getParent());
		Files.writeString(keyFile, Base64.getEncoder().encodeToString(key.getEncoded()), StandardCharsets.US_ASCII);
		if (!keyFile.toFile().setReadable(false, false) || !keyFile.toFile().setReadable(true, true)) {
			Logger.warn("Cannot restrict access to {}", keyFile);
		}
		return key;
	}
}

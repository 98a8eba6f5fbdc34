package t3.utils.properties;

import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Maps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.pmw.tinylog.Logger;

import t3.utils.BinaryTypeNames;
import t3.utils.ThrowingSupplier;
import t3.utils.concurrent.AsyncExecutor;

/**
 * Property store that prefixes keys and serialises its delegate to a byte storage on persist.
 */
public class ManagedPropertyStore extends PropertyStore {
    /**
     * Matches one backslash; keys have backslashes doubled so the separator in prefixKey stays
     * unambiguous.
     */
    private static Pattern escapePattern = Pattern.compile("\\\\");
    private final PropertyStore delegate;
    private final String keyPrefix;
    private final PropertyFormat format;
    private final PropertyBytesStorage storage;
    private final boolean asynchronous;
    private AsyncExecutor executor;

    ManagedPropertyStore(String keyPrefix, PropertyStore delegate) {
        this(keyPrefix, delegate, PropertyFormat.defaultFormat(), new InMemoryStorage(), false);
    }

    private ManagedPropertyStore(String keyPrefix, PropertyStore delegate, PropertyFormat format, PropertyBytesStorage storage, boolean asynchronous) {
        Preconditions.checkNotNull(delegate);
        Preconditions.checkNotNull(format);
        Preconditions.checkNotNull(storage);
        this.delegate = delegate;
        // Normalised once here so every derived key shares the same prefix form.
        this.keyPrefix = BinaryTypeNames.normalize(keyPrefix);
        this.format = format;
        this.storage = storage;
        this.asynchronous = asynchronous;
        this.executor = new AsyncExecutor();
    }

    /**
     * Opens the specified file as a ManagedPropertyStore which uses a cache as the underlying store.
     *
     * @param maximumSize the maximum total weight of the entries to be held in memory.
     * @param file       the file to open.
     */
    public static ManagedPropertyStore openFileCached(int maximumSize, File file) {
        // Cache entries are evicted by weight, so values beyond maximumSize may be dropped before
        // persisting.
        return openFileWith(fromCache(createCache(maximumSize)), PropertyFormat.fileFormat(), file, true);
    }

    /**
     * Opens the specified file as a ManagedPropertyStore which uses a HashMap as the underlying store.
     *
     * @param file the file to open.
     */
    public static ManagedPropertyStore openFile(File file) {
        return openFileWith(fromMap(Maps.newHashMap()), PropertyFormat.fileFormat(), file, true);
    }

    /**
     * Opens the specified path as a ManagedPropertyStore which uses a HashMap as the underlying store.
     *
     * @param otherPath the path to open.
     */
    public static ManagedPropertyStore openPath(String otherPath) {
        return openPathWith(fromMap(Maps.newHashMap()), PropertyFormat.fileFormat(), otherPath, true);
    }

    /**
     * Wraps the specified property store in memory.
     */
    public static ManagedPropertyStore wrap(PropertyStore otherStore) {
        return new ManagedPropertyStore("", otherStore);
    }

    /**
     * Opens the specified file as a ManagedPropertyStore with the specified property store as the underlying store.
     *
     * @param otherStore             the wrapped property store.
     * @param format                 how it should be serialized.
     * @param file                   the file to open.
     * @param shouldWriteAsynchronous should the property store be written to the file asynchronously?
     */
    public static ManagedPropertyStore openFileWith(PropertyStore otherStore, PropertyFormat format, File file, boolean shouldWriteAsynchronous) {
        ExportSink fileStorage = new ExportSink(file);
        ManagedPropertyStore store = new ManagedPropertyStore("", otherStore, format, fileStorage, shouldWriteAsynchronous);
        // An empty or missing file skips load, so the store starts empty without a read warning.
        if (file.exists() && file.length()!=0) {
            store.load();
        } else {
            Logger.debug("first time reading {0}: file does not exist or is empty", file);
        }
        return store;
    }

    /**
     * Opens the specified path as a ManagedPropertyStore with the specified property store as the underlying store.
     *
     * @param otherStore             the wrapped property store.
     * @param format                 how it should be serialized.
     * @param otherPath               the file to open.
     * @param shouldWriteAsynchronous should the property store be written to the file asynchronously?
     */
    public static ManagedPropertyStore openPathWith(PropertyStore otherStore, PropertyFormat format, String otherPath, boolean shouldWriteAsynchronous) {
        StringStorage dbStorage = new StringStorage(otherPath);
        ManagedPropertyStore store = new ManagedPropertyStore("", otherStore, format, dbStorage, shouldWriteAsynchronous);
        // Always loads; a read failure is logged and leaves the delegate empty.
        store.load();
        return store;
    }

    public static ManagedPropertyStore createTransient() {
        return new ManagedPropertyStore("", newInMemory());
    }

    /**
     * Creates a cache limited to the specified maximum total weight of its entries.
     *
     * @param maximumSize the maximum total weight of the entries to be held in memory.
     */
    public static Cache createCache(int maximumSize) {
        return CacheBuilder.newBuilder()
                .maximumWeight(maximumSize)
                .weigher(new ByteLengthWeigher()).build();
    }

    @Override
    public Map toMap() {
        return delegate.toMap();
    }

    /**
     * Example: prefix "p" and key "a\b" give "p\a\\b " with a trailing space.
     */
    private String prefixKey(String key) {
        return keyPrefix + "\\" + escapePattern.matcher(key).replaceAll("\\\\") + " ";
    }

    /**
     * The scoped store shares this delegate, so its writes land in the same persisted data.
     */
    public ManagedPropertyStore scoped(String prefix) {
        return new ScopedPropertyStore(this, prefixKey(prefix), delegate);
    }

    /** Same as {@link #scoped(String)}. */
    public ManagedPropertyStore getNode(String prefix) {
        return scoped(prefix);
    }

    @Override
    public void put(String key, String value) {
        delegate.put(prefixKey(key), value);
    }

    @Override
    public String get(String key) {
        return delegate.get(prefixKey(key));
    }

    /** Same as {@link #get(String)}. */
    public String getString(String key) {
        return get(key);
    }

    @Override
    public void remove(String key) {
        delegate.remove(prefixKey(key));
    }

    @Override
    void clear() {
        delegate.clear();
    }

    /**
     * Asynchronous writes return before data reaches storage; errors are only logged.
     */
    public void persist() {
        Runnable writeTask = () -> {
            try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
                format.write(delegate, os);
                storage.writeBytes(os.toByteArray());
            } catch (Exception e) {
                Logger.error(e, "Failed to write managed property store to disk");
            }
        };

        if (asynchronous) {
            executor.submit(writeTask);
        } else {
            writeTask.run();
        }
    }

    /**
     * Clears inside the delegate's task so a failed read leaves it empty rather than partly
     * filled.
     */
    @SneakyThrows
    public void load() {
        delegate.runTask(() -> {
            delegate.clear();
            try {
                byte[] data = storage.readBytes();
                try (ByteArrayInputStream is = new ByteArrayInputStream(data)) {
                    format.read(delegate, is);
                }
            } catch (Exception e) {
                Logger.warn(e, "Cannot read managed property store from disk");
            }
        });
    }

    @Override
    public Object execute(ThrowingSupplier expression) throws Throwable {
        return delegate.execute(expression);
    }
}

package app.eldanex.gui;

import java.util.Optional;
import java.util.function.Supplier;

/**
 * Lazily load a value when load() is invoked.
 */
public class LazyValueHolder
{
    /**
     * Volatile so that other threads see the loaded flag; value itself is not volatile.
     */
    private volatile boolean loaded = false;

    private Optional value = Optional.empty();

    private final Supplier loader;

    /**
     * Constructor.
     * @param loader A supplier called to get the value.
     */
    public LazyValueHolder(Supplier loader)
    {
        this.loader = loader;
    }

    /**
     * Calls the loader on every call, not only on the first. A null result gives an empty Optional
     * and still counts as loaded.
     */
    public Optional load()
    {
        this.value = Optional.ofNullable(loader.get());
        this.loaded = true;
        return this.value;
    }

    /**
     * Stays empty until load() has run.
     */
    public Optional getLoaded()
    {
        return this.value;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public static LazyValueHolder empty()
    {
        // A holder whose load() gives an empty Optional.
        return new LazyValueHolder(() -> null);
    }
}

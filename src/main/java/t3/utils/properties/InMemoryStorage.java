package t3.utils.properties;

/**
 * Keeps the serialised properties in memory only; used by stores that are never written to disk.
 */
class InMemoryStorage implements PropertyBytesStorage {
    private byte[] data = new byte[0];

    @Override
    public synchronized byte[] readBytes() {
        return data.clone();
    }

    @Override
    public synchronized void writeBytes(byte[] data) {
        this.data = data.clone();
    }
}

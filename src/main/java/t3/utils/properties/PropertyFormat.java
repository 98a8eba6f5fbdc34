package t3.utils.properties;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

/**
 * How a property store is turned into bytes and back.
 */
public abstract class PropertyFormat {

    public abstract void write(PropertyStore store, OutputStream os) throws IOException;

    public abstract void read(PropertyStore store, InputStream is) throws IOException;

    /**
     * JSON, for stores kept in memory or in other stores.
     */
    public static PropertyFormat defaultFormat() {
        return new JsonPropertyFormat();
    }

    /**
     * The Java properties text format in UTF-8, for stores kept in their own file.
     */
    public static PropertyFormat fileFormat() {
        return new PropertiesFileFormat();
    }

    private static final class PropertiesFileFormat extends PropertyFormat {
        @Override
        public void write(PropertyStore store, OutputStream os) throws IOException {
            Properties properties = new Properties();
            for (Object entry : store.toMap().entrySet()) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
                properties.setProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
            Writer writer = new OutputStreamWriter(os, StandardCharsets.UTF_8);
            properties.store(writer, null);
            writer.flush();
        }

        @Override
        public void read(PropertyStore store, InputStream is) throws IOException {
            Properties properties = new Properties();
            properties.load(new InputStreamReader(is, StandardCharsets.UTF_8));
            // Replaced as one step, so readers never see a half loaded store.
            store.runTask(() -> {
                store.clear();
                properties.stringPropertyNames().forEach(key -> store.put(key, properties.getProperty(key)));
            });
        }
    }
}

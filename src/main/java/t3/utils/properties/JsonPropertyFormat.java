/*
 * Writes a property store's whole map as UTF-8 JSON and reads such JSON back, replacing the
 * store's contents.
 */
package t3.utils.properties;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({"unchecked", "rawtypes"})
class JsonPropertyFormat extends PropertyFormat {
  @Override
  public void write(PropertyStore store, OutputStream os) throws IOException {
    IOUtils.write(
        new Gson().toJson(store.toMap()), os, StandardCharsets.UTF_8);
  }

  @Override
  @SneakyThrows
  public void read(PropertyStore store, InputStream is) throws IOException {
    store.runTask(() -> {
      // Cleared before parsing, so a read or parse failure leaves the store empty.
      store.clear();
      // Each value is cast to String, so a JSON number, boolean or nested object fails partway
      // with some entries already put.
      new Gson().<Map>fromJson(IOUtils.toString(is, StandardCharsets.UTF_8), Map.class).forEach(
          (key, value) -> store.put((String) key, (String) value));
    });
  }
}

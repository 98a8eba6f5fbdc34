/*
 * Holds one recorded value for the registry: its name, the value as text, its FieldType, its
 * creation time and an optional sqlIds map. toMap produces the map that ImportTaskRegistry saves,
 * encrypting the value under a fresh random 16-byte IV each time. fromMap rebuilds a field by
 * decrypting that map. The public constructor stamps the current time and marks the field
 * encrypted.
 */
package t3.utils.pylo.registry;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import app.utils.document.FieldType;

public class PyloField {
    private String name;
    private String value;
    private FieldType type;
    private Instant lastModified;
    private Map sqlIds;

    /**
     * True for every field built by the public constructor; fromMap sets it false only when
     * decryption returns null.
     */
    private boolean encrypted;

    public PyloField(String name, String value, FieldType type, Map sqlIds) {
        this(name, value, type, Instant.now(), sqlIds, true);
    }

    private PyloField(String name, String value, FieldType type, Instant lastModified, Map sqlIds, boolean encrypted) {
        this.name = name;
        this.value = value;
        this.type = type;
        this.lastModified = lastModified;
        this.sqlIds = sqlIds;
        this.encrypted = encrypted;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public FieldType getType() {
        return type;
    }

    public Instant getLastModified() {
        return lastModified;
    }

    public Map getSqlIds() {
        return sqlIds;
    }

    /** Whether a run can resume after this point: a last value was recorded. */
    public boolean isResumable() {
        return value != null;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public Map toMap() {
        Map map = new HashMap<>();

        // A new IV on every save makes the same value encrypt differently each time; the IV is
        // stored next to the ciphertext so fromMap can decrypt.
        SecureRandom random = new SecureRandom();
        final byte iv[] = new byte[16];
        random.nextBytes(iv);

        map.put("pyloFieldName", name);
        if (encrypted) {
            // value must not be null here, since toCharArray on null throws NullPointerException,
            // as getBytes does in the other branch.
            map.put("pyloFieldValue", t3.utils.crypto.CryptoProvider.getInstance().encrypt(value.toCharArray(), iv));
        } else {
            // An unencrypted value is stored as its bytes in the platform default charset.
            map.put("pyloFieldValue", value.getBytes());
        }
        map.put("pyloFieldType", type.getMongoTypeId());
        // Instant.toString writes ISO-8601, which Instant.parse in fromMap reads back exactly.
        map.put("lastModified", lastModified.toString());
        map.put("iv", iv);
        map.put("sqlIds", sqlIds);

        return map;
    }

    public static PyloField fromMap(Map input) {
        byte[] iv = (byte[]) input.get("iv");
        byte[] bytes = (byte[]) input.get("pyloFieldValue");
        // Decryption is tried whatever way the map was written.
        char[] value = t3.utils.crypto.CryptoProvider.getInstance().decrypt(bytes, iv);
        String name = (String) input.get("pyloFieldName");
        FieldType type = FieldType.fromMongoTypeId((Integer) input.get("pyloFieldType"));
        Instant lastModified = Instant.parse((String) input.get("lastModified"));
        Map sqlIds = (Map) input.get("sqlIds");

        boolean encrypted = true;
        String stringValue;
        if (value == null) {
            // When decryption gives null, the raw bytes become their array text: bytes {65, 66}
            // give "[65, 66]". The field is then marked unencrypted, so a later save stores the
            // bytes of that text.
            stringValue = Arrays.toString(bytes);
            encrypted = false;
        } else {
            stringValue = String.valueOf(value);
        }

        return new PyloField(name, stringValue, type, lastModified, sqlIds, encrypted);
    }

    public String toDisplayString() {
        // Formats the time as a short date-time in English for the system time zone, followed by
        // the quoted name and the value.
        DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withLocale(Locale.ENGLISH);
        String dateString = formatter.format(lastModified.atZone(ZoneId.systemDefault()));
        return dateString + ". \"" + name + "\" : " + value;
    }

    @Override
    public String toString() {
        return "field name: " + name + "; field value: " + value + "; last modified: " + lastModified;
    }

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject instanceof PyloField) {
            PyloField that = (PyloField) otherObject;
            // sqlIds and the encrypted flag are not compared; because lastModified is, the same
            // value recorded at two times is unequal.
            return Objects.equals(this.name, that.name) && Objects.equals(this.value, that.value)
                    && Objects.equals(this.type, that.type) && Objects.equals(this.lastModified, that.lastModified);
        }
        return false;
    }
}

package t3.utils.crypto.secret;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * The password field keeps what the user typed in a holder: the characters are handed out only as
 * wiped copies and never shown in text.
 */
class SecretHolderTest {

    @Test
    void handsOutACopyThatIsWipedAfterwards() {
        SecretHolder holder = new SecretHolder("s3cret".toCharArray());
        AtomicReference<char[]> seen = new AtomicReference<>();
        holder.accessChars(chars -> {
            assertArrayEquals("s3cret".toCharArray(), chars);
            seen.set(chars);
        });
        assertArrayEquals(new char[6], seen.get());
        // The holder still has its own characters.
        holder.accessChars(chars -> assertArrayEquals("s3cret".toCharArray(), chars));
    }

    @Test
    void copiesTheCallersArrayUnlessItTakesOwnership() {
        char[] typed = "abc".toCharArray();
        SecretHolder copied = new SecretHolder(typed);
        SecretHolder owned = new SecretHolder(typed, true);
        owned.clear();
        assertArrayEquals(new char[3], typed);
        copied.accessChars(chars -> assertArrayEquals("abc".toCharArray(), chars));
        assertFalse(owned.hasValue());
    }

    @Test
    void noSecretGivesNullAndIsNeverPrinted() {
        SecretHolder empty = new SecretHolder(null);
        empty.accessChars(chars -> assertNull(chars));
        assertFalse(empty.hasValue());
        SecretHolder full = new SecretHolder("pw".toCharArray());
        assertTrue(full.hasValue());
        assertFalse(full.toString().contains("pw"));
    }
}

package t3.utils.security.secret;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Holds a password for HTTP and proxy authentication. The characters are only handed out inside
 * {@link #withSecret}, each time as a copy that is wiped afterwards, so they do not spread into
 * strings held elsewhere.
 */
public final class SecretHolder {
    private final char[] secret;

    public SecretHolder(char[] secret) {
        this.secret = secret == null ? null : secret.clone();
    }

    public boolean hasValue() {
        return secret != null && secret.length > 0;
    }

    /**
     * Gives the function a copy of the secret, or null when none is held.
     */
    public <R> R withSecret(Function<char[], R> use) {
        if (secret == null || secret.length == 0) {
            return use.apply(null);
        }
        char[] copy = secret.clone();
        try {
            return use.apply(copy);
        } finally {
            Arrays.fill(copy, '\0');
        }
    }

    /**
     * Gives the consumer a copy of the secret (null when none is held), wiped afterwards.
     */
    public void withChars(Consumer<char[]> use) {
        withSecret(chars -> {
            use.accept(chars);
            return null;
        });
    }
}

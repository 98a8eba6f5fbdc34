package t3.utils.crypto.secrets;

import t3.utils.crypto.CryptoProvider;
import t3.utils.security.secret.SecretHolder;

/**
 * Carries an AI provider's API key over a change of the key encryption key. The key is held in
 * memory as plain characters ({@link SecretHolder}) and is encrypted only when the settings are
 * written, under the provider current at that moment; so moving it from the old provider to the
 * new one hands its characters over unchanged, and the next save encrypts them under the new one.
 */
public final class StageNode {

    private StageNode() {
    }

    /**
     * A fresh copy of the held characters (null when none), for a new holder; the caller's holder
     * is left as it is.
     *
     * @param from the provider the settings were read under
     * @param to the provider they are written under next
     */
    public static char[] convert(SecretHolder holder, CryptoProvider from, CryptoProvider to) {
        return holder.withSecret(chars -> chars == null ? null : chars.clone());
    }
}

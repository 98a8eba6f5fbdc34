package t3.utils.gui.common.preferences.panels;

import t3.utils.crypto.CryptoProvider;

/**
 * Told when the encryption of stored secrets changes, to re-encrypt or let go of what uses the
 * old cipher.
 */
public interface CipherChangeListener {

    void onCipherChanged(CryptoProvider from, CryptoProvider to) throws Exception;
}

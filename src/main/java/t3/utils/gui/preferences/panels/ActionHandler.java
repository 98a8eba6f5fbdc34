package t3.utils.gui.preferences.panels;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pmw.tinylog.Logger;

import t3.utils.crypto.CryptoProvider;
import t3.utils.gui.common.preferences.panels.CipherChangeListener;

/**
 * A change of the encryption of stored secrets, run from the encryption preferences: every
 * registered listener re-encrypts or closes what used the old cipher. A listener that fails
 * does not stop the others.
 */
public class ActionHandler {

    private static final List<CipherChangeListener> LISTENERS = new CopyOnWriteArrayList<>();

    private final CryptoProvider from;
    private final CryptoProvider to;

    public ActionHandler(CryptoProvider from, CryptoProvider to) {
        this.from = from;
        this.to = to;
    }

    public static void register(CipherChangeListener listener) {
        LISTENERS.add(listener);
    }

    /** Tells every listener of the change. */
    public void runAction() {
        for (CipherChangeListener listener : LISTENERS) {
            try {
                listener.onCipherChanged(from, to);
            } catch (Exception e) {
                Logger.error(e, "A cipher change listener failed");
            }
        }
    }
}

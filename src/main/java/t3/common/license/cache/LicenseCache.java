package t3.common.license.cache;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;

import org.pmw.tinylog.Logger;

import t3.common.license.client.LicenseServerClient;

/**
 * The licence server's answers about licence keys, kept for the rest of the session so that
 * deciding the licence (which happens often) asks the server once per key. Only answers are kept:
 * when the server cannot be reached, the next lookup asks again. Nothing is written to disk.
 */
public final class LicenseCache {
    private static final Map<String, Optional<JsonObject>> ANSWERS = new ConcurrentHashMap<>();

    private LicenseCache() {
    }

    /**
     * Starts the session with no answers, so keys are checked again after a restart.
     */
    public static void initialize() {
        ANSWERS.clear();
    }

    /**
     * @return the terms of the licence the key stands for; empty when the server refuses the key or
     *         cannot be reached
     */
    public static Optional<JsonObject> lookupKey(String keyText, String installationId) {
        Optional<JsonObject> known = ANSWERS.get(keyText);
        if (known != null) {
            return known;
        }
        try {
            Optional<JsonObject> answer = new LicenseServerClient().validateKey(keyText, installationId);
            ANSWERS.put(keyText, answer);
            return answer;
        } catch (IOException e) {
            Logger.warn("License server not reachable: {}", e.getMessage());
            return Optional.empty();
        }
    }
}

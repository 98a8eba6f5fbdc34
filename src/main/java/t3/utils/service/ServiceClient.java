package t3.utils.service;

import java.net.URI;

import org.pmw.tinylog.Logger;

/**
 * Records the calls made to outside services (licence portal, account service, update and
 * notification services) under one logger, whose level the start-up configuration sets.
 */
public final class ServiceClient {

    private ServiceClient() {
    }

    public static void logCall(String service, String method, URI uri, int status) {
        Logger.info("{} {} {} -> {}", service, method, uri, status);
    }
}

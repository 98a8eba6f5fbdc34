package t3.common.auth.oidc.lock;

import java.util.concurrent.Semaphore;

/**
 * One OIDC browser login at a time: they all listen on the same local redirect port.
 */
public final class ProcessLock {
    public static final Semaphore lock = new Semaphore(1);

    private ProcessLock() {
    }
}

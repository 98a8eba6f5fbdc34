/*
 * Intercepts every call on a pooled connection proxy. close() returns the real connection to its
 * ConnectionQueue, and every other method is forwarded to the real connection. Exceptions from the
 * forwarded call are logged and rethrown as RuntimeException, so callers see unchecked errors
 * rather than declared SQLExceptions.
 */
package t3.store.sqlite.pool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.sql.Connection;

import org.pmw.tinylog.Logger;

class PooledConnectionHandler implements InvocationHandler {
    final Connection connection;
    final ConnectionQueue pool;

    PooledConnectionHandler(final ConnectionQueue pool, final Connection connection) {
        this.pool = pool;
        this.connection = connection;
    }

    @Override
    public Object invoke(final Object o, final Method method, final Object[] args) throws Exception {
        try {
            // close() hands the connection back to the pool instead of closing it
            if ("close".equals(method.getName())) {
                try {
                    this.pool.returnConnection(this.connection);
                } catch (InterruptedException e) {
                    // The first interruption clears the thread's flag, so the retried put can go
                    // through. The flag is then set again for the caller.
                    this.pool.returnConnection(this.connection);
                    Thread.currentThread().interrupt();
                }

                // close() is void, so the proxy ignores this return value.
                return 0;
            } else {
                return method.invoke(this.connection, args);
            }
        } catch (UndeclaredThrowableException e) {
            Logger.error(e);
            throw new RuntimeException(e.getUndeclaredThrowable()
                    .getMessage());
        } catch (InvocationTargetException e) {
            Logger.error(e);
            // The target's message and cause are kept, but the thrown type is RuntimeException,
            // not the original SQLException.
            throw new RuntimeException(e.getCause().getMessage(), e.getCause());
        }
    }
}

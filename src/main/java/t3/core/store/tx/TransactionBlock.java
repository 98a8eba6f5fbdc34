package t3.core.store.tx;

import java.sql.SQLException;

/**
 * Work done inside one transaction of a {@link TransactionRunner}, with a result.
 */
@FunctionalInterface
public interface TransactionBlock {

    Object execute() throws SQLException;
}

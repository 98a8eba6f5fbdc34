package t3.core.store.tx;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a store method whose database work runs in one transaction of the store's
 * {@link TransactionRunner}: it either completes as a whole or leaves the database unchanged.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface Transactional {
}

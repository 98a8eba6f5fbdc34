/*
 * Defines the read-only queries over validation errors: all errors, errors by class or by source
 * object, and emptiness checks.
 */
package t3.utils.validation;

import java.util.List;

public interface ErrorCollection {
    List<ValidationError> getErrors();
    List getErrorsOfType(Class type);
    List getErrorsFor(Object source);
    boolean isEmpty();
    boolean hasErrors();
    boolean isUnreported(Object source);
    boolean isReported(Object source);
}

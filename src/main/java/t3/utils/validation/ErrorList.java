/*
 * Keeps only the ERROR-severity entries of a raw list and answers queries about them. Lookups by
 * source match error.getSource() against the given object with equals. Because warnings are
 * dropped when the list is built, every query here sees errors only.
 */
package t3.utils.validation;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ErrorList implements ErrorCollection {

    private final List errors;

    /**
     * WARNING entries are removed here, so a list of warnings alone produces an empty ErrorList.
     */
    ErrorList(List errors) {
        this.errors = (List) errors.stream()
                .filter(error -> ((ValidationError) error).getSeverity() == Severity.ERROR)
                .collect(Collectors.toList());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public List<ValidationError> getErrors() {
        // Returns a fresh copy, so changes made by callers never reach the stored list.
        return new ArrayList(this.errors);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public List getErrorsOfType(Class type) {
        return (List) errors.stream()
                .filter(type::isInstance)
                .collect(Collectors.toList());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public List getErrorsFor(Object source) {
        return (List) errors.stream()
                .filter(error -> ((ValidationError)error).getSource().equals(source))
                .collect(Collectors.toList());
    }

    public boolean isEmpty() {
        return this.errors.isEmpty();
    }

    public boolean hasErrors() {
        return !isEmpty();
    }

    public boolean isUnreported(Object source) {
        // True when no stored error has a source equal to the given object, which includes the
        // case of an empty list.
        return errors.stream()
                .map(error -> ((ValidationError)error).getSource())
                .noneMatch(item -> item.equals(source));
    }

    public boolean isReported(Object source) {
        return !isUnreported(source);
    }

}

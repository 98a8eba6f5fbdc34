package t3.utils.validation;

/**
 * Only ERROR entries survive into an ErrorList; WARNING entries are dropped there.
 */
public enum Severity {
    /* Valid, with warning */
    WARNING,
    /* Invalid */
    ERROR,
}

/*
 * Unchecked exception for validation failures, built from a message, a cause or both.
 */
package t3.utils.transfer;

public class ValidationException extends RuntimeException {
    public ValidationException(String message){
        this(message, null);
    }

    /**
     * Takes the cause's message; a null cause throws NullPointerException.
     */
    public  ValidationException(Throwable cause){
        super(cause.getMessage(), cause);
    }

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }


}

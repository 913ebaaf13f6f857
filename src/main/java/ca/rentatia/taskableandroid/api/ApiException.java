package ca.rentatia.taskableandroid.api;

/**
 * Exception for signalling something unusual happened within the API internals.
 */
public class ApiException extends Exception {

    /**
     * getMessage returns this field; the superclass message is never set.
     */
    private String message;

    public ApiException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

}

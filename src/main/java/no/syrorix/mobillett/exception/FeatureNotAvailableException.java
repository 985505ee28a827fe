package no.syrorix.mobillett.exception;

/**
 * Used to indicate that feature is not available.
 */
public class FeatureNotAvailableException extends Exception {

    /**
     * Carries no message and no cause.
     */
    public FeatureNotAvailableException() {
        super();
    }

}

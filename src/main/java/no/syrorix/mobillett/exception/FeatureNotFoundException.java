package no.syrorix.mobillett.exception;

/**
 * Used to indicate that no map feature contains a point.
 */
public class FeatureNotFoundException extends Exception {

    /**
     * Carries a default message, since callers log getMessage().
     */
    public FeatureNotFoundException() {
        super("No feature contains the point");
    }

}

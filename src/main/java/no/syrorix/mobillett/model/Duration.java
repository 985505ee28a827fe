package no.syrorix.mobillett.model;

/**
 * One choice in the duration list, e.g. value 30 with label "dager".
 */
public class Duration {

    private final int durationValue;
    private final String durationLabel;

    public Duration(int value, String label) {
        this.durationValue = value;
        this.durationLabel = label;
    }

    public int getDurationValue() {
        return durationValue;
    }

    public String getDurationLabel() {
        return durationLabel;
    }
}

/*
 * Parameterless callback signalling that a time value has changed.
 */
package no.syrorix.mobillett.interfaces;

public interface TimeChangedListener {

    void onTimeChanged();
}

package no.syrorix.mobillett.interfaces;

/**
 * Called when the user has finished reading an extended message.
 */
public interface ExtendedMessageOverlayListener {

    void onFinishedExtendedMessage();
}

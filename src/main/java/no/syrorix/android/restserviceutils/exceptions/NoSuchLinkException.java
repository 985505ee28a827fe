package no.syrorix.android.restserviceutils.exceptions;

/**
 * Thrown when a resource carries no link with the requested relation.
 */
public class NoSuchLinkException extends Exception {

    public NoSuchLinkException(String rel) {
        super("No link with relation \"" + rel + "\"");
    }
}

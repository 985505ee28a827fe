package no.syrorix.android.restserviceutils.exceptions;

/**
 * Thrown when the resource of a link is asked for before the link has been fetched.
 */
public class LinkNotResolvedException extends Exception {

    public LinkNotResolvedException(String href) {
        super("Link not fetched yet: " + href);
    }
}

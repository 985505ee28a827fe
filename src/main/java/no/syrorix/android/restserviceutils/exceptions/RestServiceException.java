package no.syrorix.android.restserviceutils.exceptions;

import java.io.IOException;

/**
 * Thrown by RestServiceAPI.call() when a REST call fails. The message is meant to be shown to the
 * user. It is an IOException, so code that handles I/O failures of a request (for example
 * GcmIntentService.registerGcmToken) handles a failed call as well.
 */
public class RestServiceException extends IOException {

    public RestServiceException(String message) {
        super(message);
    }

    public RestServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}

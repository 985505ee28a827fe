/*
 * Base for a call that produces a T from executeInternal, which may throw any exception.
 */
package no.syrorix.android.restserviceutils.call;

public abstract class AbstractRestCall<T> {
    protected AbstractRestCall() {
    }

    public abstract T executeInternal() throws Exception;
}

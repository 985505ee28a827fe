package no.syrorix.android.restserviceutils.call;

/**
 * A REST call that simply runs once: no retry and no parameters added.
 *
 * @param <T> the return type
 */
public abstract class RestCall<T> extends AbstractRestCall<T> {

    @Override
    public T executeInternal() throws Exception {
        return run();
    }

    /**
     * Run the REST call.
     *
     * @return the result of the call
     * @throws Exception in case of an error
     */
    public abstract T run() throws Exception;
}

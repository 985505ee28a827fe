package no.syrorix.android.restserviceutils;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Puts the API's authentication on every request as its Authorization header. The
 * authentication is read anew for each request, so changed credentials apply at once.
 */
public class RestServiceRequestInterceptor implements ClientHttpRequestInterceptor {

    private final RestServiceAPI api;

    public RestServiceRequestInterceptor(RestServiceAPI api) {
        this.api = api;
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        HttpAuthentication authentication = api.getAuthentication();
        if (authentication != null) {
            request.getHeaders().setAuthorization(authentication);
        }
        // A header declared but never set (an unset @RequiresHeader) has a null value. Android's HTTP
        // stack leaves such a header out; others refuse it, so it is left out here.
        Iterator<List<String>> values = request.getHeaders().values().iterator();
        while (values.hasNext()) {
            if (values.next().contains(null)) {
                values.remove();
            }
        }
        return execution.execute(request, body);
    }
}

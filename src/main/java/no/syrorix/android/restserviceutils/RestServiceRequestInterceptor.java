package no.syrorix.android.restserviceutils;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

import java.io.IOException;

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
        return execution.execute(request, body);
    }
}

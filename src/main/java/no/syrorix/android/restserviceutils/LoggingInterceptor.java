package no.syrorix.android.restserviceutils;

import android.util.Log;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

import java.io.IOException;

/**
 * Logs the method and URI of each request and the status of its response, tagged with the name
 * of the API class.
 */
public class LoggingInterceptor implements ClientHttpRequestInterceptor {

    private final String tag;

    public LoggingInterceptor(RestServiceAPI api) {
        this.tag = api.getClass().getSimpleName();
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        Log.d(tag, request.getMethod() + " " + request.getURI());
        ClientHttpResponse response = execution.execute(request, body);
        Log.d(tag, request.getMethod() + " " + request.getURI() + " -> " + response.getRawStatusCode());
        return response;
    }
}

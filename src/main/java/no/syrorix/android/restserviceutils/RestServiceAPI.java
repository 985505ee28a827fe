package no.syrorix.android.restserviceutils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import no.syrorix.android.restserviceutils.call.AbstractRestCall;
import no.syrorix.android.restserviceutils.exceptions.RestServiceException;

/**
 * Base of the API facades. Subclasses give the rest template, a context for the error texts and
 * the authentication sent with every request, and run their requests through call().
 */
public abstract class RestServiceAPI {

    public abstract RestTemplate getRestTemplate();

    public abstract Context getContext();

    public abstract HttpAuthentication getAuthentication();

    /**
     * Runs the call and turns any failure into a RestServiceException whose message can be shown
     * to the user:
     * <ul>
     * <li>a RestServiceException is passed on as it is;</li>
     * <li>a failed connection (ResourceAccessException or IOException) gives could_not_connect;</li>
     * <li>any other exception keeps its own message, or gives unknown_error when it has none.</li>
     * </ul>
     */
    public <T> T call(AbstractRestCall<T> restCall) throws RestServiceException {
        try {
            return restCall.executeInternal();
        } catch (RestServiceException e) {
            throw e;
        } catch (ResourceAccessException | IOException e) {
            throw new RestServiceException(getContext().getString(R.string.could_not_connect), e);
        } catch (Exception e) {
            String message = e.getMessage();
            if (TextUtils.isEmpty(message)) {
                message = getContext().getString(R.string.unknown_error);
            }
            throw new RestServiceException(message, e);
        }
    }

    /**
     * Installs an error handler that treats non-2xx answers as Spring's default handler does,
     * except that an answer whose body is a JSON object with a string "error" fails with that
     * text as its message.
     */
    protected void setDefaultErrorHandler() {
        getRestTemplate().setErrorHandler(new DefaultResponseErrorHandler() {
            @Override
            public void handleError(ClientHttpResponse response) throws IOException {
                try {
                    super.handleError(response);
                } catch (HttpStatusCodeException e) {
                    String error = readError(e.getResponseBodyAsString());
                    if (error != null) {
                        // No cause: Spring would append the cause to the message.
                        throw new RestClientException(error);
                    }
                    throw e;
                }
            }
        });
    }

    /**
     * Adds the request interceptor, which puts getAuthentication() on every request, to the
     * interceptors of the rest template.
     */
    protected void setDefaultInterceptor() {
        RestTemplate restTemplate = getRestTemplate();
        // A new template has no interceptor list yet (null).
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();
        if (restTemplate.getInterceptors() != null) {
            interceptors.addAll(restTemplate.getInterceptors());
        }
        interceptors.add(new RestServiceRequestInterceptor(this));
        restTemplate.setInterceptors(interceptors);
    }

    private static String readError(String body) {
        try {
            JsonElement json = JsonParser.parseString(body);
            if (json.isJsonObject()) {
                JsonElement error = json.getAsJsonObject().get("error");
                if (error != null && error.isJsonPrimitive()) {
                    return error.getAsString();
                }
            }
        } catch (JsonParseException e) {
            // Not JSON: the status line stays the message.
        }
        return null;
    }
}

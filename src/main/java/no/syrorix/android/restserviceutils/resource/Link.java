package no.syrorix.android.restserviceutils.resource;

import com.google.gson.annotations.SerializedName;

import org.springframework.web.client.RestTemplate;

import java.io.Serializable;
import java.net.URI;

import no.syrorix.android.restserviceutils.exceptions.LinkNotResolvedException;

/**
 * A link from a resource to another resource of type T. It keeps the resource it fetched last,
 * and that resource travels with the link when the owning resource is serialized.
 *
 * @param <T> type of the resource the link points at
 */
public class Link<T extends Resource> implements Serializable {
    private final static long serialVersionUID = 1L;

    @SerializedName("rel")
    private String rel;

    @SerializedName("href")
    private String href;

    // Set by Resource.getLink each time the link is handed out, so it need not be kept.
    private transient Class<T> type;

    private T resource;

    Link() {
    }

    String getRel() {
        return rel;
    }

    void setType(Class<T> type) {
        this.type = type;
    }

    public String getHref() {
        return href;
    }

    /**
     * Fetches the resource at href, keeps it and returns it.
     */
    public T httpGet(RestTemplate restTemplate) {
        resource = restTemplate.getForObject(URI.create(href), type);
        return resource;
    }

    /**
     * Posts the body (which may be null) to href, keeps the answer read as the link's type and
     * returns it.
     */
    public T httpPost(RestTemplate restTemplate, Object body) {
        resource = restTemplate.postForObject(URI.create(href), body, type);
        return resource;
    }

    /**
     * The resource fetched last through httpGet or httpPost.
     *
     * @throws LinkNotResolvedException when nothing has been fetched through this link yet
     */
    public T getResource() throws LinkNotResolvedException {
        if (resource == null) {
            throw new LinkNotResolvedException(href);
        }
        return resource;
    }
}

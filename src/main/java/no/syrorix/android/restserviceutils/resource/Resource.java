package no.syrorix.android.restserviceutils.resource;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;

/**
 * A resource that carries links to related resources, read from JSON as
 * {@code "links": [{"rel": "self", "href": "http://..."}, ...]}.
 * Subclasses must not declare the JSON name "links".
 */
public abstract class Resource implements Serializable {
    private final static long serialVersionUID = 1L;

    @SerializedName("links")
    private List<Link> links;

    /**
     * The link with the given relation. The same Link object is returned on every call, so what
     * it has fetched stays available through getResource().
     *
     * @param type class of the resource the link points at
     * @param rel  relation name, e.g. "self"
     * @throws NoSuchLinkException when the resource carries no link with that relation
     */
    @SuppressWarnings("unchecked")
    public <T extends Resource> Link<T> getLink(Class<T> type, String rel) throws NoSuchLinkException {
        if (links != null) {
            for (Link link : links) {
                if (link != null && rel.equals(link.getRel())) {
                    link.setType(type);
                    return (Link<T>) link;
                }
            }
        }
        throw new NoSuchLinkException(rel);
    }
}

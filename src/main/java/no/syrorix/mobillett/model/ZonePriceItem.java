package no.syrorix.mobillett.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Prices by number of zones. In the JSON it is an object whose keys are the zone count as text
 * ("1", "2", ...) and whose values are PriceItems, so the class is itself the map.
 */
public class ZonePriceItem extends HashMap<String, PriceItem> {
    private final static long serialVersionUID = 1L;

    public Map<String, PriceItem> getPriceItems() {
        return this;
    }
}

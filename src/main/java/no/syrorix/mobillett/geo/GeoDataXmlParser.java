/*
 * Reads zones, zone relations, bus stops and boat stops from an Android XML resource by walking
 * pull-parser events and acting only on start tags with one of four names. Any other tag, and the
 * text between tags, is skipped. Results are built in local lists and copied to the fields only
 * after the whole document has been read, so a parse that throws leaves the previous lists in
 * place. Callers run parse first and then read the results through the getters.
 */
package no.syrorix.mobillett.geo;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import no.syrorix.mobillett.model.BoatStop;
import no.syrorix.mobillett.model.BusStop;
import no.syrorix.mobillett.model.GeoFileExceptions;
import no.syrorix.mobillett.model.StopRelation;
import no.syrorix.mobillett.model.TransMeansEnum;
import no.syrorix.mobillett.model.Zone;
import no.syrorix.mobillett.model.ZoneRelation;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the geo data file (res/xml/geo.xml) into zones, zone relations, bus stops and boat stops:
 * <pre>
 * &lt;geo version="1"&gt;
 *   &lt;zone id="1" name="..."/&gt;
 *   &lt;relation transportmeans="1" from="1" to="2" distance="1"/&gt;   (both directions implied)
 *   &lt;stop id="101" name="..." zone="1" x="312000" y="6540000" lat="58.97" lng="5.73"/&gt;
 *   &lt;boatstop id="501" name="..." transportmeans="3"/&gt;
 * &lt;/geo&gt;
 * </pre>
 * Stops that the geo file exceptions remove are left out.
 */
public class GeoDataXmlParser {

    /**
     * Tag names are compared case-sensitively with the parser's tag name, whatever the nesting
     * depth of the element.
     */
    private static final String TAG_ZONE = "zone";
    private static final String TAG_RELATION = "relation";
    private static final String TAG_STOP = "stop";
    private static final String TAG_BOATSTOP = "boatstop";

    /**
     * Empty until the first successful parse. parse swaps in new lists rather than clearing these,
     * so a list returned earlier by a getter keeps its old content.
     */
    private ArrayList<Zone> geoZoneArrayList = new ArrayList<>();
    private ArrayList<ZoneRelation> geoZoneRelationArrayList = new ArrayList<>();
    private ArrayList<BusStop> geoStopArrayList = new ArrayList<>();
    private ArrayList<BoatStop> geoBoatArrayList = new ArrayList<>();

    /**
     * Replaces the lists with the content of the xml resource. The boat routes are not needed
     * here: SearchBoatStopVirtualTable keeps them beside the boat stops.
     *
     * @throws NumberFormatException when a number attribute is missing or malformed
     */
    public void parse(Context context, int xmlResId, GeoFileExceptions geoFileExceptions,
                      List<StopRelation> boatRoutes, List<StopRelation> boatRoutesPeriod)
            throws IOException, XmlPullParserException {
        ArrayList<Zone> zones = new ArrayList<>();
        ArrayList<ZoneRelation> relations = new ArrayList<>();
        ArrayList<BusStop> stops = new ArrayList<>();
        ArrayList<BoatStop> boatStops = new ArrayList<>();

        // The resource parser starts at START_DOCUMENT, and attributes can only be read while it
        // is on a START_TAG event.
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (TAG_ZONE.equals(tag)) {
                        // A zone without a name attribute gets a null name, but a missing or
                        // non-numeric id throws.
                        zones.add(new Zone(intAttribute(parser, "id"), parser.getAttributeValue(null, "name")));
                    } else if (TAG_RELATION.equals(tag)) {
                        relations.add(new ZoneRelation(intAttribute(parser, "transportmeans"), intAttribute(parser, "from"),
                                intAttribute(parser, "to"), intAttribute(parser, "distance")));
                    } else if (TAG_STOP.equals(tag)) {
                        // The id is parsed before the removal check, so a removed stop with a bad
                        // id still aborts the parse. The other attributes of a removed stop are
                        // never read.
                        int stopId = intAttribute(parser, "id");
                        if (!isRemoved(geoFileExceptions, stopId)) {
                            BusStop stop = new BusStop();
                            stop.setStopId(stopId);
                            stop.setName(parser.getAttributeValue(null, "name"));
                            stop.setZoneId(intAttribute(parser, "zone"));
                            stop.setGeoX(intAttribute(parser, "x"));
                            stop.setGeoY(intAttribute(parser, "y"));
                            // Unlike the int attributes, a missing lat or lng would reach
                            // Double.parseDouble as null. doubleAttribute checks for this so the
                            // failure stays a NumberFormatException.
                            stop.setStopLatLng(new LatLng(doubleAttribute(parser, "lat"), doubleAttribute(parser, "lng")));
                            stops.add(stop);
                        }
                    } else if (TAG_BOATSTOP.equals(tag)) {
                        int stopId = intAttribute(parser, "id");
                        if (!isRemoved(geoFileExceptions, stopId)) {
                            boatStops.add(new BoatStop(stopId, parser.getAttributeValue(null, "name"),
                                    TransMeansEnum.fromInteger(intAttribute(parser, "transportmeans"))));
                        }
                    }
                }
                // Advances to the next event. Elements are handled in document order, so each list
                // keeps the file's order.
                eventType = parser.next();
            }
        } finally {
            // Releases the resource parser on both the normal and the exception path.
            parser.close();
        }

        // Reached only when the whole document parsed without an exception.
        geoZoneArrayList = zones;
        geoZoneRelationArrayList = relations;
        geoStopArrayList = stops;
        geoBoatArrayList = boatStops;
    }

    private static boolean isRemoved(GeoFileExceptions geoFileExceptions, int stopId) {
        // A null exceptions object removes nothing.
        return geoFileExceptions != null && geoFileExceptions.isStopRemoved(stopId);
    }

    private static int intAttribute(XmlPullParser parser, String name) {
        // Integer.parseInt throws NumberFormatException for a null value as well as for malformed
        // text. A missing attribute and a bad one therefore fail the same way.
        return Integer.parseInt(parser.getAttributeValue(null, name));
    }

    private static double doubleAttribute(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        if (value == null) {
            // Double.parseDouble(null) would throw NullPointerException instead, so the missing
            // case is turned into the exception that parse documents.
            throw new NumberFormatException("Missing attribute " + name);
        }
        return Double.parseDouble(value);
    }

    /**
     * Returns the stored list itself, not a copy. Changes made by the caller are visible to later
     * getter calls until the next parse.
     */
    public ArrayList<Zone> getGeoZoneArrayList() {
        return geoZoneArrayList;
    }

    public ArrayList<ZoneRelation> getGeoZoneRelationArrayList() {
        return geoZoneRelationArrayList;
    }

    public ArrayList<BusStop> getGeoStopArrayList() {
        return geoStopArrayList;
    }

    public ArrayList<BoatStop> getGeoBoatArrayList() {
        return geoBoatArrayList;
    }
}

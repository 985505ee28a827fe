/*
 * Stand-in for the app's backend: a replacement server written for this project. It has no
 * relation to the real backend; it only answers the calls the app makes.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The geo data file the app ships (res/xml/geo.xml): zones, relations between neighbouring zones,
 * bus stops and boat stops. Zone counts are shortest paths over the relations, counting both ends,
 * the same way the app counts them. Boat stops of one transport means form one line in the order
 * of the file.
 */
public class GeoData {

    public static class BoatStop {
        public final int id;
        public final String name;
        public final int transportMeans;

        BoatStop(int id, String name, int transportMeans) {
            this.id = id;
            this.name = name;
            this.transportMeans = transportMeans;
        }
    }

    final int version;
    final Map<Integer, String> zones = new LinkedHashMap<>();
    /** Zone id -> (neighbour zone id -> distance), both directions. */
    final Map<Integer, Map<Integer, Integer>> relations = new HashMap<>();
    /** Bus stop id -> zone id. */
    final Map<Integer, Integer> stopZones = new HashMap<>();
    final Map<Integer, BoatStop> boatStops = new LinkedHashMap<>();

    public GeoData(File file) throws IOException {
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (Exception e) {
            throw new IOException("Cannot read the geo data file " + file + ": " + e.getMessage(), e);
        }
        Element root = doc.getDocumentElement();
        version = intAttr(root, "version", 1);
        for (Element element : elements(root, "zone")) {
            zones.put(intAttr(element, "id", 0), element.getAttribute("name"));
        }
        for (Element element : elements(root, "relation")) {
            int from = intAttr(element, "from", 0);
            int to = intAttr(element, "to", 0);
            int distance = intAttr(element, "distance", 1);
            relation(from).put(to, distance);
            relation(to).put(from, distance);
        }
        for (Element element : elements(root, "stop")) {
            stopZones.put(intAttr(element, "id", 0), intAttr(element, "zone", 0));
        }
        for (Element element : elements(root, "boatstop")) {
            int id = intAttr(element, "id", 0);
            boatStops.put(id, new BoatStop(id, element.getAttribute("name"), intAttr(element, "transportmeans", 0)));
        }
    }

    private Map<Integer, Integer> relation(int zone) {
        Map<Integer, Integer> map = relations.get(zone);
        if (map == null) {
            map = new HashMap<>();
            relations.put(zone, map);
        }
        return map;
    }

    private static List<Element> elements(Element root, String tag) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = root.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    private static int intAttr(Element element, String name, int fallback) {
        try {
            return Integer.parseInt(element.getAttribute(name).trim());
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }

    public boolean hasZone(int id) {
        return zones.containsKey(id);
    }

    public String zoneName(int id) {
        return zones.get(id);
    }

    /** The zone of a bus stop, or -1. */
    public int zoneOfStop(int stopId) {
        Integer zone = stopZones.get(stopId);
        return zone != null ? zone : -1;
    }

    public BoatStop boatStop(int id) {
        return boatStops.get(id);
    }

    /**
     * Number of zones from one zone to another: the shortest path over the relations plus one
     * (both ends count). -1 when no path joins them.
     */
    public int zoneCount(int from, int to) {
        if (!hasZone(from) || !hasZone(to)) {
            return -1;
        }
        Map<Integer, Integer> dist = new HashMap<>();
        List<Integer> open = new ArrayList<>();
        dist.put(from, 0);
        open.add(from);
        while (!open.isEmpty()) {
            int best = 0;
            for (int i = 1; i < open.size(); i++) {
                if (dist.get(open.get(i)) < dist.get(open.get(best))) {
                    best = i;
                }
            }
            int zone = open.remove(best);
            if (zone == to) {
                return dist.get(zone) + 1;
            }
            Map<Integer, Integer> next = relations.get(zone);
            if (next == null) {
                continue;
            }
            for (Map.Entry<Integer, Integer> neighbour : next.entrySet()) {
                int distance = dist.get(zone) + neighbour.getValue();
                Integer old = dist.get(neighbour.getKey());
                if (old == null || distance < old) {
                    if (old == null) {
                        open.add(neighbour.getKey());
                    }
                    dist.put(neighbour.getKey(), distance);
                }
            }
        }
        return -1;
    }

    /** The largest zone count between any two zones that are joined. */
    public int maxZoneCount() {
        int max = 1;
        for (int a : zones.keySet()) {
            for (int b : zones.keySet()) {
                max = Math.max(max, zoneCount(a, b));
            }
        }
        return max;
    }

    /** The boat stops of one transport means, in the order of the file (one line). */
    public List<BoatStop> boatLine(int transportMeans) {
        List<BoatStop> line = new ArrayList<>();
        for (BoatStop stop : boatStops.values()) {
            if (stop.transportMeans == transportMeans) {
                line.add(stop);
            }
        }
        return line;
    }

    /**
     * Number of legs between two boat stops on the same line, or -1 when they are not on one
     * line or are the same stop.
     */
    public int boatLegs(int fromStop, int toStop) {
        BoatStop from = boatStops.get(fromStop);
        BoatStop to = boatStops.get(toStop);
        if (from == null || to == null || from == to || from.transportMeans != to.transportMeans) {
            return -1;
        }
        List<BoatStop> line = boatLine(from.transportMeans);
        return Math.abs(line.indexOf(from) - line.indexOf(to));
    }

    /** The most legs any boat trip can have. */
    public int maxBoatLegs() {
        int max = 1;
        for (BoatStop stop : boatStops.values()) {
            max = Math.max(max, boatLine(stop.transportMeans).size() - 1);
        }
        return max;
    }
}

package no.syrorix.mobillett.geo;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.geojson.GeoJsonFeature;
import com.google.maps.android.geojson.GeoJsonGeometry;
import com.google.maps.android.geojson.GeoJsonMultiPolygon;
import com.google.maps.android.geojson.GeoJsonPolygon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.syrorix.mobillett.exception.FeatureNotFoundException;

public class GeoJsonUtil {

    /**
     * Returns a bounding box for a GeoJsonFeature, currently supports multipolygons and single
     * polygons. Returns null if the feature has no points.
     */
    public static LatLngBounds getBoundingBox(GeoJsonFeature feature) {
        LatLngBounds result = null;
        if (feature != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            List<GeoJsonPolygon> polygons = new ArrayList<>();
            GeoJsonGeometry geometry = feature.getGeometry();
            if (geometry instanceof GeoJsonMultiPolygon) {
                GeoJsonMultiPolygon multiPolygon = (GeoJsonMultiPolygon) geometry;
                polygons = multiPolygon.getPolygons();
            } else if (geometry instanceof GeoJsonPolygon) {
                GeoJsonPolygon polygon = (GeoJsonPolygon) geometry;
                // Any other geometry leaves the list empty, so build() throws and null is
                // returned.
                polygons = Collections.singletonList(polygon);
            }
            for (GeoJsonPolygon polygon : polygons) {
                List<? extends List<LatLng>> paths = polygon.getCoordinates();
                for (List<LatLng> path : paths) {
                    for (LatLng point : path) {
                        builder.include(point);
                    }
                }
            }
            try {
                // LatLngBounds.Builder.build throws IllegalStateException when no point was
                // included.
                result = builder.build();
            } catch (IllegalStateException ex) {
                // no points were included
            }
        }
        return result;
    }

    public static LatLngBounds getBoundingBox(Iterable<GeoJsonFeature> features) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (GeoJsonFeature feature : features) {
            if (feature != null) {
                LatLngBounds box = getBoundingBox(feature);
                if (box != null) {
                    builder.include(box.northeast);
                    builder.include(box.southwest);
                }
            }
        }

        // There is no catch here: if no feature yields a box, the IllegalStateException reaches
        // the caller.
        return builder.build();
    }

    /**
     * Returns the features whose bounding box contains the given location
     */
    public static Map<Integer, GeoJsonFeature> getFeaturesWithPointInBoundingBox(Map<Integer, GeoJsonFeature> allFeatures, LatLng selectedLocation) throws FeatureNotFoundException {
        // A bounding box is only a coarse filter, so a returned feature need not contain the
        // point. The map may be empty.
        Map<Integer, GeoJsonFeature> featuresWithLocationInBoundingBox = new HashMap<>();

        for (Map.Entry<Integer, GeoJsonFeature> featureObj : allFeatures.entrySet()) {
            GeoJsonFeature feature = featureObj.getValue();
            LatLngBounds boundingBox = GeoJsonUtil.getBoundingBox(feature);

            if (boundingBox != null && boundingBox.contains(selectedLocation)) {
                featuresWithLocationInBoundingBox.put(featureObj.getKey(), feature);
            }

        }

        return featuresWithLocationInBoundingBox;
    }

    /**
     * Point in polygon implemented using a ray casting algorithm.
     * Essentially, a ray is cast to the east of some test coordinate and then tested for
     * intersection with all sides of every ring within `polygon`. If there is an even number of
     * intersections then the point is outside of the ring, if there is an odd number then it is
     * inside.
     *
     * @param polygon The polygon to test the point in
     * @param testLocation The location to be tested for being inside the polygon
     * @return `true` if the point is inside any ring of the polygon, `false` otherwise.
     */
    public static boolean isPointInsidePolygon(GeoJsonPolygon polygon, LatLng testLocation) {
        List<? extends List<LatLng>> polygonVertices = polygon.getCoordinates();

        boolean result = false;

        // There may be inner rings, or this could simply be a filled shape,
        // or potentially multiple shapes.
        for (List<LatLng> latLngList : polygonVertices) {
            result = isPointInsidePolygon(latLngList, testLocation);

            // If we find that it is actually inside the polygon, then ARE INSIDE!
            // This test is ONLY applicable for POSITIVE results so is pointless to do for negative results.
            if (result == true)
                return true;
        }

        return false;
    }

    /**
     * Overloaded isPointInsidePolygon that are using simple array of LatLng for polygon
     */
    public static boolean isPointInsidePolygon(List<LatLng> polygonVertices, LatLng testLocation) {
        boolean contains = false;

        double x = testLocation.longitude;
        double y = testLocation.latitude;

        // j trails i and starts at the last vertex, so the closing edge is tested too. An empty
        // list gives false.
        for (int i = 0, j = polygonVertices.size() - 1; i < polygonVertices.size(); j = i++) {
            // Counts only edges that straddle the test latitude. This also keeps the divisor below
            // non-zero, and a repeated closing vertex never counts.
            if ((polygonVertices.get(i).latitude > y) != (polygonVertices.get(j).latitude > y) &&
                    (x < (polygonVertices.get(j).longitude - polygonVertices.get(i).longitude) *
                            (y - polygonVertices.get(i).latitude) /
                            (polygonVertices.get(j).latitude - polygonVertices.get(i).latitude) +
                            polygonVertices.get(i).longitude)) {

                // If it's already inside, we go outside!
                // If it's outside now, then we go inside!
                contains = contains == true ? false : true;
            }
        }

        return contains;
    }


}

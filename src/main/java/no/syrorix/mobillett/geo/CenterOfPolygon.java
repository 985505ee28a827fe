package no.syrorix.mobillett.geo;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.geojson.GeoJsonFeature;
import com.google.maps.android.geojson.GeoJsonGeometry;
import com.google.maps.android.geojson.GeoJsonPolygon;

import java.util.List;

public class CenterOfPolygon {

    public static LatLng centerOfThePolygon(GeoJsonFeature feature) {
        LatLng result = null;

        if (feature != null) {
            GeoJsonGeometry geometry = feature.getGeometry();
            if (geometry instanceof GeoJsonPolygon) {
                GeoJsonPolygon polygon = (GeoJsonPolygon) geometry;
                // Only the outer ring is used; holes are ignored. Geometries other than a single
                // polygon give null.
                List<LatLng> latLngList = polygon.getCoordinates().get(0);
                result = centerOfThePolygon(latLngList);
            }
        }

        return result;
    }

    /**
     * Calculate the center of the polygon,
     * Return average of set of points if it's inside of the polygon,
     * otherwise it will search from the average for a point that is inside
     */
    public static LatLng centerOfThePolygon(List<LatLng> verticesOfPolygon) {

        LatLng result;

        // An empty list gives null. With one or two vertices there is no area, so the first vertex
        // is returned.
        if (verticesOfPolygon.size() == 0) {
            result = null;
        } else if (verticesOfPolygon.size() < 3) {
            result = verticesOfPolygon.get(0);
        } else {
            // The vertex average can fall outside a concave polygon, hence the inside test and the
            // search fallback.
            LatLng averagePoint = getAverageOfPoints(verticesOfPolygon);

            if (GeoJsonUtil.isPointInsidePolygon(verticesOfPolygon, averagePoint)) {
                result = averagePoint;
            } else {
                result = getMapPointInsideOfPolygon(verticesOfPolygon, averagePoint);
            }
        }

        return result;
    }

    /**
     * Search from the @point passed for a point inside the polygon, first along the x axis
     * when the polygon is wider than it is tall, then along the y axis.
     */
    private static LatLng getMapPointInsideOfPolygon(List<LatLng> latLngList, LatLng point) {
        double maxX, minX, maxY, minY;

        maxX = minX = latLngList.get(0).longitude;
        maxY = minY = latLngList.get(0).latitude;

        // Find min and max X and Y
        for (LatLng p : latLngList) {
            if (p.longitude > maxX) maxX = p.longitude;
            if (p.longitude < minX) minX = p.longitude;
            if (p.latitude > maxY) maxY = p.latitude;
            if (p.latitude < minY) minY = p.latitude;
        }

        double deltaX = maxX - minX;
        double deltaY = maxY - minY;

        LatLng mapPoint = null;
        LatLng workOnPoint = new LatLng(point.latitude, point.longitude);

        // The longer side is searched first. When the polygon is at least as tall as it is wide,
        // only the Y axis is tried.
        if (deltaX > deltaY) {
            double midX = (minX + maxX) / 2;

            // When the point is at or west of the middle, the first pass lowers longitude, since
            // searchLeft negates the step.
            boolean searchLeft = midX >= point.longitude;

            mapPoint = searchXAxisFromPoint(workOnPoint, deltaX, searchLeft, latLngList);

            // If not found, Try other direction
            if (mapPoint == null) {
                mapPoint = searchXAxisFromPoint(workOnPoint, deltaX, !searchLeft, latLngList);
            }

            if (mapPoint != null)
                return mapPoint;
        }

        // Try Y axis...
        double midY = (minY + maxY) / 2;

        // When the point is at or south of the middle, the first pass lowers latitude, since
        // searchUp negates the step.
        boolean searchUp = midY >= point.latitude;

        mapPoint = searchYAxisFromPoint(workOnPoint, deltaY, searchUp, latLngList);

        // If not found, Try other direction
        if (mapPoint == null) {
            // LatLng is immutable, so the second pass starts again from the average point.
            mapPoint = searchYAxisFromPoint(workOnPoint, deltaY, !searchUp, latLngList);
        }

        return mapPoint;
    }

    private static LatLng searchYAxisFromPoint(LatLng point, double deltaY, boolean searchUp, List<LatLng> connectedPoints) {
        LatLng mapPoint = null;

        // 50 steps cover at most half the height. Example: a height of 0.02 degrees gives a step
        // of 0.0002 and a reach of 0.01.
        double step = deltaY / 100; // Step of one hundredth of the height

        if (searchUp)
            step *= -1;

        // Find positive point within range to match
        for (int positiveRun = 0; positiveRun < 50; positiveRun++) {

            point = new LatLng(point.latitude + step, point.longitude);

            if (GeoJsonUtil.isPointInsidePolygon(connectedPoints, point)) {
                // Step 5 steps further to be more centered
                mapPoint = new LatLng(point.latitude + 5 * step, point.longitude);

                // Checks the positions 5, 4, 3, 2, 1 and 0 steps past the hit. The last one is the
                // hit itself, so an inside hit always returns.
                for (int rerun = 6; rerun > 0; rerun--) {
                    if (GeoJsonUtil.isPointInsidePolygon(connectedPoints, mapPoint)) {
                        return mapPoint;
                    }

                    // Step back towards the point found inside.
                    mapPoint = new LatLng(mapPoint.latitude - step, mapPoint.longitude);
                }
            }
        }

        return null;
    }

    private static LatLng searchXAxisFromPoint(LatLng point, double deltaX, boolean searchLeft, List<LatLng> connectedPoints) {
        LatLng mapPoint = null;

        double step = deltaX / 100; // Step of one hundredth of the width

        if (searchLeft)
            step *= -1;

        // Find positive point within range to match
        for (int positiveRun = 0; positiveRun < 50; positiveRun++) {

            point = new LatLng(point.latitude, point.longitude + step);

            if (GeoJsonUtil.isPointInsidePolygon(connectedPoints, point)) {

                // Step 5 steps further to be more centered
                mapPoint = new LatLng(point.latitude, point.longitude + 5 * step);

                for (int rerun = 6; rerun > 0; rerun--) {
                    if (GeoJsonUtil.isPointInsidePolygon(connectedPoints, mapPoint)) {
                        return mapPoint;
                    }

                    mapPoint = new LatLng(mapPoint.latitude, mapPoint.longitude - step);
                }
            }
        }

        return null;
    }

    private static LatLng getAverageOfPoints(List<LatLng> latLngList) {
        double x=0d;
        double y=0d;

        // Calculate center.
        for (LatLng point : latLngList) {
            x += point.longitude;
            y += point.latitude;
        }

        // Only reached with at least three points, so no division by zero occurs here.
        x /= latLngList.size();
        y /= latLngList.size();

        // New point from values.
        return new LatLng(y, x);
    }
}

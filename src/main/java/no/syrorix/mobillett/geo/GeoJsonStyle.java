/*
 * Builds four polygon styles once from a Context so that map zones can share them. none is a plain
 * black outline, from and to add a semi-transparent fill in their colour resources, and both uses
 * the to colour at a higher opacity.
 */
package no.syrorix.mobillett.geo;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.google.maps.android.geojson.GeoJsonPolygonStyle;

import no.syrorix.mobillett.R;

/**
 * Cache of polygon styles.
 */
public class GeoJsonStyle {

    public GeoJsonPolygonStyle none;
    public GeoJsonPolygonStyle from;
    public GeoJsonPolygonStyle to;
    public GeoJsonPolygonStyle both;

    public GeoJsonStyle (Context context) {
        none = new GeoJsonPolygonStyle();
        none.setStrokeColor(Color.parseColor("#000000"));
        none.setStrokeWidth( context.getResources().getDimensionPixelOffset(R.dimen.map_polygon_stroke_width));


        int color = ContextCompat.getColor(context, R.color.zone_from_color);
        from = new GeoJsonPolygonStyle();
        // The coloured styles copy the stroke colour and width from none, so all four outlines
        // stay the same.
        from.setStrokeColor(none.getStrokeColor());
        from.setStrokeWidth(none.getStrokeWidth());
        // Alpha 100 of 255 keeps the map visible under the zone. Any alpha in the colour resource
        // is dropped.
        from.setFillColor(Color.argb(100, Color.red(color), Color.green(color), Color.blue(color)));

        color = ContextCompat.getColor(context, R.color.zone_to_color);
        to = new GeoJsonPolygonStyle();
        to.setStrokeColor(none.getStrokeColor());
        to.setStrokeWidth(none.getStrokeWidth());
        to.setFillColor(Color.argb(100, Color.red(color), Color.green(color), Color.blue(color)));

        both = new GeoJsonPolygonStyle();
        both.setStrokeColor(none.getStrokeColor());
        both.setStrokeWidth(none.getStrokeWidth());
        // both reuses the to colour with alpha 200, so it shows the same hue at twice the opacity
        // of to.
        both.setFillColor(Color.argb(200, Color.red(color), Color.green(color), Color.blue(color)));
    }
}

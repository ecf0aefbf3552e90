/*
 * A plain holder that ties a map position to its restaurants, its on-screen point and its map
 * feature.
 */
package app.api.model;

import android.graphics.PointF;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;

public class MapMarker {
    public LatLng latLng;
    public ArrayList<Restaurant> annotations;
    public PointF screenPoint;
    public Feature feature;
}

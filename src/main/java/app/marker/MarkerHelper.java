package app.marker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the map's shop markers; the selected one is drawn above the others.
 */
public class MarkerHelper {

    private static final MarkerHelper instance = new MarkerHelper();
    private final List<Marker> markers = new ArrayList<>();
    private GoogleMap map;

    public static MarkerHelper getInstance() {
        return instance;
    }

    public void register(Marker marker, GoogleMap map) {
        if (this.map != map) {
            markers.clear();
            this.map = map;
        }
        markers.add(marker);
    }

    /** No marker is selected any more. */
    public void clearSelection() {
        for (Marker marker : markers) {
            marker.setZIndex(0);
        }
    }

    /** Draws the (selected) marker above the others. */
    public void refreshMarker(Marker marker) {
        clearSelection();
        marker.setZIndex(1);
    }
}

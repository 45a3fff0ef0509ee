// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MarkerOptions), written from the app's calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Description of a marker. Icon, layer, anchor and dragging only shape how it is drawn and touched,
 * which this map does not do, so only the position is kept.
 */
public class MarkerOptions extends OverlayOptions {
    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    /**
     * Drops the icon, so a marker is made without one, while the real map refuses to add a marker
     * that has no icon.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        return this;
    }

    public MarkerOptions anchor(float x, float y) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    @Override
    Overlay newOverlay() {
        return new Marker(mPosition);
    }
}

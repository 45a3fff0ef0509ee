// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Marker), written from the app's calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A marker on the map.
 */
public class Marker extends Overlay {
    private LatLng mPosition;

    Marker(LatLng position) {
        mPosition = position;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}

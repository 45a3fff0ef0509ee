// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap), written from the app's calls.
package com.baidu.mapapi.map;

/**
 * The map behind a {@link MapView}: its status (a test pans it with setMapStatus) and its overlays.
 */
public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    /**
     * Stays null until the first setMapStatus, while a real map always has a status, its starting
     * view.
     */
    private MapStatus mStatus;
    private OnMapStatusChangeListener mListener;

    /** Moves the map; the listener sees the change start, go on and finish. */
    public void setMapStatus(MapStatusUpdate update) {
        mStatus = update.mStatus;
        if (mListener != null) {
            mListener.onMapStatusChangeStart(mStatus);
            mListener.onMapStatusChange(mStatus);
            mListener.onMapStatusChangeFinish(mStatus);
        }
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // The location layer only draws the position, and this map draws nothing.
    }

    public Overlay addOverlay(OverlayOptions options) {
        return options.newOverlay();
    }
}

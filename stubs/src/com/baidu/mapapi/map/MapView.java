// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapView): a plain view that draws nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The map widget; its map keeps status and overlays but nothing is rendered.
 */
public class MapView extends View {
    private final BaiduMap mMap = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    // The real view pauses, resumes and frees its renderer here; there is none.
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}

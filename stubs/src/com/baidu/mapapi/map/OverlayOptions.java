// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.OverlayOptions), written from the app's calls.
package com.baidu.mapapi.map;

/**
 * Description of an overlay; {@link BaiduMap#addOverlay} makes the overlay from it.
 */
public abstract class OverlayOptions {
    abstract Overlay newOverlay();
}

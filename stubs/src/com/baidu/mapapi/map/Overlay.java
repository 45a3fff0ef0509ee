// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Overlay), written from the app's calls.
package com.baidu.mapapi.map;

/**
 * Something placed on the map.
 */
public abstract class Overlay {
}

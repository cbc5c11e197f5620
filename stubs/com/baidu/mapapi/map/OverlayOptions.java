// Stand-in for the Baidu map SDK (not served): base of things drawn on the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}

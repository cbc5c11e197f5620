// Stand-in for the Baidu map SDK (not served): coordinate converter; the stand-in map uses the coordinates as given.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    public enum CoordType {
        COMMON
    }

    private LatLng coord;

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public LatLng convert() {
        return coord;
    }
}

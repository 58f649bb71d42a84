// Stand-in for the map SDK's coordinate converter, written from the app's callers
// (which set a source coordinate and its type, and never convert).
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    private LatLng coord;
    private CoordType from;

    public enum CoordType {
        COMMON
    }

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    public CoordinateConverter from(CoordType from) {
        this.from = from;
        return this;
    }
}

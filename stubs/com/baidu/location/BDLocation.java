// Stand-in for the Baidu location SDK (not served): one location fix.
package com.baidu.location;

public class BDLocation {
    double latitude;
    double longitude;
    String addrStr;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }
}

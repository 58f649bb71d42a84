// Stand-in for the location SDK's options, written from the app's callers.
package com.baidu.location;

public class LocationClientOption {
    String coorType;
    int scanSpan;
    String addrType;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes; below 1000 a single fix is delivered. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }
}

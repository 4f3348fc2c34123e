// Stand-in for the Baidu location SDK (a device, not rebuilt here): how a LocationClient locates.
// Only the scan span matters here; the fix is handed over as given (see LocationClient).
package com.baidu.location;

public class LocationClientOption {
    int scanSpan = 0;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    /**
     * Milliseconds between fixes while started; 0 gives one fix per start().
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setAddrType(String addrType) {
    }
}

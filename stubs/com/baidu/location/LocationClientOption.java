// Stand-in for the Baidu location SDK (not served): location request options (kept, not used by the stand-in).
package com.baidu.location;

public class LocationClientOption {
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean need) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void setOpenGps(boolean open) {
    }

    public void disableCache(boolean disable) {
    }

    public void setAddrType(String addrType) {
    }
}

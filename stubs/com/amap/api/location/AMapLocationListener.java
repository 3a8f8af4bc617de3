// Stand-in for AMap location SDK (not served here): receives the fixes an AMapLocationClient delivers.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}

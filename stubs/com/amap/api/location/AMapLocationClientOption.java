// Stand-in for the AMap location SDK: the options an AMapLocationClient reads.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationPurpose { SignIn, Transport, Sport }

    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation;
    private boolean onceLocationLatest;
    private long interval = 2000;
    private boolean needAddress = true;
    private boolean mockEnable;

    /** SignIn asks for one fix; Transport and Sport keep locating every second. */
    public void setLocationPurpose(AMapLocationPurpose purpose) {
        if (purpose == null) return;
        locationMode = AMapLocationMode.Hight_Accuracy;
        onceLocation = purpose == AMapLocationPurpose.SignIn;
        if (onceLocation) {
            onceLocationLatest = true;
        } else {
            interval = 1000;
        }
    }

    public void setLocationMode(AMapLocationMode mode) { locationMode = mode; }

    public AMapLocationMode getLocationMode() { return locationMode; }

    /**
     * Here onceLocationLatest also makes this return true, whereas the AMap option keeps the two
     * flags apart and reads the second with its own isOnceLocationLatest.
     */
    public boolean isOnceLocation() { return onceLocation || onceLocationLatest; }

    public void setOnceLocationLatest(boolean latest) { onceLocationLatest = latest; }

    public void setInterval(long interval) { this.interval = Math.max(interval, 1000); }

    public long getInterval() { return interval; }

    public void setNeedAddress(boolean needAddress) { this.needAddress = needAddress; }

    public boolean isNeedAddress() { return needAddress; }

    public void setMockEnable(boolean mockEnable) { this.mockEnable = mockEnable; }

    public boolean isMockEnable() { return mockEnable; }
}

// Stand-in for the AMap location SDK: locates with Android's LocationManager and Geocoder.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.*;
import android.os.*;
import android.os.Process;

import java.util.*;
import java.util.concurrent.*;

public class AMapLocationClient {
    private static final long FIX_TIMEOUT_MS = 10000;

    private static boolean privacyShown;
    private static boolean privacyAgreed;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService geocodeExecutor = Executors.newSingleThreadExecutor();
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocation lastLocation;
    private Location cachedFix;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.isOnceLocation()) stopLocation();
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }

        @Override
        public void onProviderEnabled(String provider) { }

        @Override
        public void onProviderDisabled(String provider) { }
    };

    // A once-only request that gets no fresh fix in time falls back to the newest last known one.
    private final Runnable fixTimeout = () -> {
        stopLocation();
        if (cachedFix != null) {
            deliver(cachedFix);
        } else {
            post(failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "no location fix within " + FIX_TIMEOUT_MS + " ms"));
        }
    };

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) { privacyAgreed = isAgree; }

    public AMapLocationClient(Context context) throws Exception {
        if (!privacyShown || !privacyAgreed) {
            throw new Exception("privacy policy not shown or not agreed: call updatePrivacyShow and updatePrivacyAgree first");
        }
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public AMapLocation getLastKnownLocation() { return lastLocation; }

    /**
     * Reads the newest last known fix at once (so getLastKnownLocation answers right away), then asks for fresh
     * fixes. A once-only option reports one result; otherwise the last known fix and every update are reported.
     */
    public void startLocation() {
        stopLocation();
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            post(failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "missing location permission"));
            return;
        }
        List<String> providers = enabledProviders();
        cachedFix = null;
        for (String provider : providers) {
            Location fix = locationManager.getLastKnownLocation(provider);
            if (fix != null && (cachedFix == null || fix.getTime() > cachedFix.getTime())) cachedFix = fix;
        }
        if (providers.isEmpty()) {
            post(failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "no location provider enabled"));
            return;
        }
        if (cachedFix != null) {
            if (option.isOnceLocation()) {
                lastLocation = build(cachedFix);
            } else {
                deliver(cachedFix);
            }
        }
        for (String provider : providers) {
            locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, updates, Looper.getMainLooper());
        }
        if (option.isOnceLocation()) mainHandler.postDelayed(fixTimeout, FIX_TIMEOUT_MS);
    }

    public void stopLocation() {
        mainHandler.removeCallbacks(fixTimeout);
        locationManager.removeUpdates(updates);
    }

    private boolean granted(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private List<String> enabledProviders() {
        List<String> providers = new ArrayList<>();
        AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
        if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) providers.add(LocationManager.GPS_PROVIDER);
        if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) providers.add(LocationManager.NETWORK_PROVIDER);
        List<String> enabled = new ArrayList<>();
        for (String provider : providers) {
            if (locationManager.getAllProviders().contains(provider) && locationManager.isProviderEnabled(provider)) {
                enabled.add(provider);
            }
        }
        return enabled;
    }

    private AMapLocation build(Location fix) {
        AMapLocation location = new AMapLocation(fix);
        if (!option.isMockEnable() && fix.isFromMockProvider()) {
            location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_SIMULATION_LOCATION);
            location.setErrorInfo("mock location refused");
        }
        return location;
    }

    /** Fills the address off the main thread when the option asks for it, then reports on the main thread. */
    private void deliver(Location fix) {
        AMapLocation location = build(fix);
        lastLocation = location;
        if (!option.isNeedAddress() || location.getErrorCode() != 0 || !Geocoder.isPresent()) {
            post(location);
            return;
        }
        geocodeExecutor.execute(() -> {
            location.setAddress(lookUpAddress(location));
            post(location);
        });
    }

    private String lookUpAddress(Location location) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) return "";
            Address address = addresses.get(0);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) text.append(address.getAddressLine(i));
            return text.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private AMapLocation failure(int code, String info) {
        AMapLocation location = new AMapLocation("");
        location.setErrorCode(code);
        location.setErrorInfo(info);
        lastLocation = location;
        return location;
    }

    private void post(AMapLocation location) {
        mainHandler.post(() -> {
            if (listener != null) listener.onLocationChanged(location);
        });
    }
}

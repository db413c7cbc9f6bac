/*
 * Stand-in for com.baidu.location.LocationClient of Baidu's Android location SDK, which no
 * registry serves. No location device is rebuilt: it hands on to Android's own LocationManager
 * (the last known location of the gps, network and passive providers) and android.location.Geocoder
 * for the address.
 * Robolectric's ShadowGeocoder keeps its results per Geocoder instance, so the stand-in asks one
 * Geocoder per application, which tests reach through getGeocoder(context):
 * shadowOf(LocationClient.getGeocoder(app)).setFromLocation(addresses).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * start() delivers one result to the registered listeners, posted to the main looper: with a known
 * location locType 61 (a gps fix) or 161, latitude, longitude and (if the option asks for it) the
 * address; with none, locType 62.
 */
public class LocationClient {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private Context mContext;
    private List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mStarted = false;

    private static Context sGeocoderContext;
    private static Geocoder sGeocoder;

    public LocationClient(Context context) {
        mContext = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        mStarted = true;
        mHandler.post(mDeliver);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mDeliver);
    }

    /**
     * Asks for one more result while started.
     */
    public void requestLocation() {
        if (mStarted) {
            mHandler.post(mDeliver);
        }
    }

    /**
     * Stand-in only: the Geocoder that gives the addresses for this application's clients.
     */
    public static Geocoder getGeocoder(Context context) {
        Context application = context.getApplicationContext();
        if (sGeocoder == null || sGeocoderContext != application) {
            sGeocoderContext = application;
            sGeocoder = new Geocoder(application);
        }
        return sGeocoder;
    }

    private Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            // A copy: listeners commonly unregister themselves (and stop) inside the callback.
            for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    /**
     * The newest last known location of the providers, with its address when asked for.
     */
    private BDLocation locate() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : PROVIDERS) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }

        BDLocation result = new BDLocation();
        if (last == null) {
            result.setLocType(BDLocation.TypeCriteriaException);
            return result;
        }
        result.setLocType(LocationManager.GPS_PROVIDER.equals(last.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        result.setLatitude(last.getLatitude());
        result.setLongitude(last.getLongitude());
        if (mOption.isNeedAddress()) {
            result.setAddrStr(getAddress(last.getLatitude(), last.getLongitude()));
        }
        return result;
    }

    /**
     * The first address the Geocoder gives: its first address line, or else its parts from the
     * country down to the street number; null when there is none.
     */
    private String getAddress(double latitude, double longitude) {
        List<Address> addresses;
        try {
            addresses = getGeocoder(mContext).getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        Address address = addresses.get(0);
        if (address.getMaxAddressLineIndex() >= 0) {
            return address.getAddressLine(0);
        }
        StringBuilder sb = new StringBuilder();
        String[] parts = {address.getCountryName(), address.getAdminArea(), address.getLocality(),
                address.getSubLocality(), address.getThoroughfare(), address.getSubThoroughfare()};
        for (String part : parts) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }
}

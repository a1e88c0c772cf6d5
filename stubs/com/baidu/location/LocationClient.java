// Stand-in for Baidu Location SDK's com.baidu.location.LocationClient, built on Android's
// LocationManager. start() asks for one fix: the newest last known location of the gps (if the
// option allows), network or passive provider; if there is none, the first update from the
// enabled network / gps providers. With no last known location and no enabled provider, or when
// the permission is refused, the answer is an error BDLocation. The address comes from
// android.location.Geocoder. Every answer reaches the registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    // Raised by every start and stop; an answer belonging to an earlier request is dropped.
    private int request;
    private LocationListener updateListener;

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Asks for one fix. Calling it again before the answer drops the earlier request and asks
     * again.
     */
    public void start() {
        stop();
        final int current = request;
        boolean denied = false;

        Location last = null;
        ArrayList<String> lastProviders = new ArrayList<>();
        if (option.openGps) {
            lastProviders.add(LocationManager.GPS_PROVIDER);
        }
        lastProviders.add(LocationManager.NETWORK_PROVIDER);
        lastProviders.add(LocationManager.PASSIVE_PROVIDER);
        for (String provider : lastProviders) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            } catch (SecurityException e) {
                denied = true;
            }
        }
        if (last != null) {
            final Location fix = last;
            post(current, new Runnable() {
                @Override
                public void run() {
                    deliver(toBDLocation(fix));
                }
            });
            return;
        }

        updateListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (current == request) {
                    stop();
                    deliver(toBDLocation(location));
                }
            }
        };
        boolean requested = false;
        ArrayList<String> updateProviders = new ArrayList<>();
        updateProviders.add(LocationManager.NETWORK_PROVIDER);
        if (option.openGps) {
            updateProviders.add(LocationManager.GPS_PROVIDER);
        }
        for (String provider : updateProviders) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, 0L, 0f, updateListener, Looper.getMainLooper());
                    requested = true;
                }
            } catch (SecurityException e) {
                denied = true;
            }
        }
        if (!requested) {
            updateListener = null;
            final int errorType = denied ? BDLocation.TypeServerError : BDLocation.TypeCriteriaException;
            post(current, new Runnable() {
                @Override
                public void run() {
                    deliver(new BDLocation(errorType, 0, 0, null));
                }
            });
        }
    }

    public void stop() {
        request++;
        if (updateListener != null) {
            locationManager.removeUpdates(updateListener);
            updateListener = null;
        }
    }

    private void post(final int forRequest, final Runnable answer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (forRequest == request) {
                    answer.run();
                }
            }
        });
    }

    private void deliver(BDLocation location) {
        // A copy: listeners commonly unregister themselves while being told.
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation toBDLocation(Location location) {
        String address = null;
        if (option.isNeedAddress) {
            try {
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    address = addressText(addresses.get(0));
                }
            } catch (IOException e) {
                // No geocoding service: the fix comes without an address.
            }
        }
        int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        return new BDLocation(type, location.getLatitude(), location.getLongitude(), address);
    }

    private static String addressText(Address address) {
        if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) {
            return address.getAddressLine(0);
        }
        StringBuilder text = new StringBuilder();
        String[] parts = {address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                address.getThoroughfare(), address.getSubThoroughfare()};
        for (String part : parts) {
            if (part != null) {
                text.append(part);
            }
        }
        return text.length() == 0 ? null : text.toString();
    }
}
